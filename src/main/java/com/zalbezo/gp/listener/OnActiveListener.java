package com.zalbezo.gp.listener;

/**
 * The role's service switches, as the publisher's server hands them out.
 */
public interface OnActiveListener {
    void onSuccess(boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow, boolean isEvalShow);
}
