/*
 * Holds a logistics query result: a state code, a failure reason and a list of Trace entries.
 * getStateDesc turns the code into a Chinese label and falls back to the no-trace label for 0,
 * null or any unknown code. hasReceiveSuccess is true only for code 3.
 */
package com.tellenix.bean;

import java.util.List;

/**
 * 物流查询结果
 */
public class EbusinessOrderHandleBean extends God {

    /** 物流状态：0无轨迹 1已揽收 2在途中 3已签收 4问题件 */
    private String state;
    /** 查询失败的原因 */
    private String reason;
    private List<Trace> traces;

    public String getStateDesc() {
        // Comparing from the literal side keeps a null state from throwing. Such a state falls
        // through to the default label.
        if ("1".equals(state)) {
            return "已揽收";
        } else if ("2".equals(state)) {
            return "在途中";
        } else if ("3".equals(state)) {
            return "已签收";
        } else if ("4".equals(state)) {
            return "问题件";
        }
        return "暂无轨迹信息";
    }

    public String getReason() {
        return reason;
    }

    public boolean hasReceiveSuccess() {
        return "3".equals(state);
    }

    public List<Trace> getTraces() {
        return traces;
    }

    /**
     * 一条物流轨迹
     */
    public static class Trace extends God {
        private String acceptTime;
        private String acceptStation;

        public String getAcceptTime() {
            return acceptTime;
        }

        public String getAcceptStation() {
            return acceptStation;
        }
    }
}
