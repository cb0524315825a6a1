/*
 * Contract for real-time pest reports. It queries report rows and deletes one by id, with separate
 * callbacks for the query and the delete.
 */
package com.norvotia.fbwormmonitor.contract;

import com.norvotia.fbwormmonitor.bean.RealTimeWormReportBean;

import java.util.List;

public class RealTimeWormPlantContract {
    public interface RealTimeWormPlantView {
        /**
         * Deletion reports a boxed Boolean, so a handler that unboxes it must allow for null.
         */
        void delSuccess(Boolean aBoolean);//删除实时虫害查询成功
        void delFail(String s);//删除实时虫害失败

        void realTimeWormSuccess(List<RealTimeWormReportBean> realTimeWormReportBeans);
        void realTimeWormFail(String s);
    }

    public interface RealTimeWormPlantPresenter {
        void delWormReport(String mId);
        /**
         * The last argument is a String even though its name suggests a count.
         */
        void getRealTimeWormPlantReport(String s, String s1, String mNumberOfControllers);

    }

}
