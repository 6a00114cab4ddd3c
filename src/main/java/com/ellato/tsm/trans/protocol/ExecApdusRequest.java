/*
 * Bean for an APDU execution request. It extends BaseRequest with a timestamp, the current AID, a
 * version string, an APDU count and a list of ApduResp entries, and toString renders each of them
 * on its own line.
 */
package com.ellato.tsm.trans.protocol;

import com.ellato.tsm.trans.protocol.vo.ApduResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易平台请求，参数已转换为Bean
 */
public class ExecApdusRequest extends BaseRequest {
    /**
     * 时间戳
     */
    private String timeStamp;
    /**
     * 当前安全域的应用AID
     */
    private String curAid;
    /**
     * 明细版本号
     */
    private String curVer;
    /**
     * APDU命令的个数
     */
    private int apduSum;
    /**
     * APDU集合
     */
    private ArrayList<ApduResp> respList;

    /**
     * The no-argument form passes command id 1 to BaseRequest, while the other constructor lets
     * the caller choose the id.
     */
    public ExecApdusRequest() {
        super(1);
    }

    public ExecApdusRequest(int commandID) {
        super(commandID);
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCurAid() {
        return curAid;
    }

    public void setCurAid(String curAid) {
        this.curAid = curAid;
    }

    public String getCurVer() {
        return curVer;
    }

    public void setCurVer(String curVer) {
        this.curVer = curVer;
    }

    public int getApduSum() {
        return apduSum;
    }

    /**
     * apduSum is stored separately and is not derived from respList, so it can differ from
     * respList.size() unless the caller sets both.
     */
    public void setApduSum(int apduSum) {
        this.apduSum = apduSum;
    }

    /**
     * Returns the stored list itself, typed as List, so changes made through the result alter this
     * request.
     */
    public List<ApduResp> getRespList() {
        return respList;
    }

    /**
     * Takes an ArrayList rather than any List and keeps the reference it is given; null is
     * accepted, and toString skips it.
     */
    public void setRespList(ArrayList<ApduResp> respList) {
        this.respList = respList;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getSimpleName() + "[\n");
        sb.append("").append(super.toString()).append("\n");
        sb.append("timeStamp=").append(timeStamp).append("\n");
        sb.append("curAid=").append(curAid).append("\n");
        sb.append("curVer=").append(curVer).append("\n");
        sb.append("apduSum=").append(apduSum).append("\n");
        // A null list is skipped, so toString works on a bean that was never filled. Each ApduResp
        // is appended using its own toString, with no separator added here.
        if (null != respList) {
            for (ApduResp resp : respList) {
                sb.append(resp);
            }
        }
        sb.append("]\n");
        return sb.toString();
    }

}
