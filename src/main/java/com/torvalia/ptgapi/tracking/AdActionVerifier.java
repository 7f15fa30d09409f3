/*
 * Callback that AdTrackTimer consults before each scheduled report; returning false skips that
 * report.
 */
package com.torvalia.ptgapi.tracking;

/**
 * 用来定义Action的第三方验证接口，业务方可以实现AdActionVerifier来处理校验逻辑，来决定是否需要执行上报
 */
public interface AdActionVerifier {
    boolean onVerify(AdTrackTimer adTrackTimer);
}
