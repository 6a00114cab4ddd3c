/*
 * Holds SDK-wide settings that are loaded once, when the class is first used, from the classpath
 * resource tsm_trans_conf.properties: isd.aid, the server base address and the two HTTP timeouts
 * written into HttpClientUtil. The four service URLs are final and built from baseUrl at the end
 * of that load, so a later change to baseUrl leaves them as they were.
 */
package com.ellato.android.sdk;

import com.ellato.commons.util.ByteUtil;
import com.ellato.commons.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 常量接口对象，该对象保存了sdk中的公共常量。
 */
public final class Constants {

    // 常量定义
    public static String baseUrl = "http://127.0.0.1:8080/qh-seitsm-trans/service";
    public static final String urlUserAuth;
    public static final String urlAppList;
    public static final String urlExecAPDU;
    public static final String urlGetInfo;
    /**
     * Stays null unless isd.aid is present; if it is, this holds that hex text decoded to bytes.
     */
    public static byte[] ISDAID = null;
    public static String seid;
    public static String sessionId;

    /**
     * 初始化读取配置文件中的信息 包括：IsdAID和域名地址
     * 
     * properties : tsm_trans_conf.properties
     */
    static {
        // A missing resource gives null here. Properties.load(null) then throws
        // NullPointerException, which the catch prints, so every default value stays.
        InputStream fileInput = Constants.class.getClassLoader().getResourceAsStream(
                "tsm_trans_conf.properties");
        Properties properties = new Properties();
        try {
            properties.load(fileInput);
            String temp = properties.getProperty("isd.aid");
            if (null != temp) {
                ISDAID = ByteUtil.hexToBytes(temp);
            }

            temp = properties.getProperty("server.base.address");
            if (null != temp) {
                baseUrl = temp;
            }
            temp = properties.getProperty("http.connectionTimeout");
            if (null != temp && temp.trim().length() > 0) {
                // Values are trimmed, so "30000 " reads as 30000. One that is still no number
                // fails parseInt, and the catch then skips every key after it, yet the URLs below
                // are still built.
                HttpClientUtil.connectionTimeout = Integer.parseInt(temp.trim());
            }
            temp = properties.getProperty("http.readTimeout");
            if (null != temp && temp.trim().length() > 0) {
                HttpClientUtil.soTimeout = Integer.parseInt(temp.trim());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fileInput != null) {
                    fileInput.close();
                }
            } catch (IOException e) {
            }
        }

        // Built after the try, so these exist even when loading failed, and they then use the
        // default baseUrl. Each is baseUrl followed directly by a path, so a base that ends in a
        // slash gives a double slash.
        urlUserAuth = new StringBuffer().append(baseUrl).append(
                "/requestLoginOrRegister").toString();
        urlAppList = new StringBuffer().append(baseUrl).append("/requestApplicationList")
                .toString();
        urlExecAPDU = new StringBuffer().append(baseUrl).append("/requestExecApdus")
                .toString();
        urlGetInfo = new StringBuffer().append(baseUrl).append("/requestGetInformation")
                .toString();
    }

}
