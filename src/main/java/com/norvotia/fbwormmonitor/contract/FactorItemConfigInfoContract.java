/*
 * Sends one factor's updated settings and reports the result as a String or as a failure message.
 */
package com.norvotia.fbwormmonitor.contract;

public class FactorItemConfigInfoContract {
    public interface FactorItemConfigInfoView {
        void updateSuccess(String s);
        void updateFail(String message);
    }
    public interface FactorItemConfigInfoPresenter {
        /**
         * Sixteen positional parameters, with a run of four doubles and six ints; swapping two of
         * the same type compiles silently, so argument order must match the implementer.
         */
        void updateFactorInfo(String s, String s1, int i, String s2, String s3, int i1, double d,
                              double d1,
                              double d2, double d3, int i2, int i3, int i4, int i5, int i6, int i7);
    }
}
