/*
 * Holds the integer command identifiers of the transaction platform as compile-time constants,
 * grouped by range. The 1000xx range covers user and query operations, 1001xx business and
 * security-domain operations, and 1002xx and 1003xx the client and comment entries. Most values
 * are written as a base plus an offset, so the real number is the sum; for example, BusinessCancel
 * is 100100 + 2 = 100102. The offsets jump from 10 to 14, so 100111 to 100113 are not assigned in
 * this class. Because these are static final ints, callers compile the value in, and changing one
 * requires recompiling its users.
 */
package com.ellato.tsm.trans.protocol;

/**
 * 交易平台指令更新类
 */
public class CommandType {
    /**
     * 用户鉴权接口
     */
    public static final int UserAuthentication = 100001;
    /**
     * 用户注册接口
     */
    public static final int Register = 100001 + 1;
    /**
     * 注销接口:100003
     */
    public static final int UnRegister = 100001 + 2;
    /**
     * 卡空间信息:100004
     */
    public static final int CardSapceInfo = 100001 + 3;
    /**
     * 应用列表查询:100005
     */
    public static final int ApplicationListRequest = 100001 + 4;
    /**
     * 安全域列表查询:100006
     */
    public static final int SdListRequest = 100001 + 5;
    /**
     * 应用明细查询:100007
     */
    public static final int ApplicationDetailRequest = 100001 + 6;

    /**
     * 业务办理交易接口:100101
     */
    public static final int BusinessOrder = 100100 + 1;
    /**
     * 业务取消接口
     */
    public static final int BusinessCancel = 100100 + 2;
    /**
     * 安全域创建接口
     */
    public static final int SecurityDomainCreate = 100100 + 3;
    /**
     * 安全域删除接口
     */
    public static final int SecurityDomainDelete = 100100 + 4;
    /**
     * 安全域更新密钥接口
     */
    public static final int SecurityDomainUpdateKey = 100100 + 5;
    /**
     * 应用锁定接口
     */
    public static final int AppLock = 100100 + 6;
    /**
     * 应用解锁接口
     */
    public static final int AppUnlock = 100100 + 7;
    /**
     * 应用更新接口
     */
    public static final int AppUpdate = 100100 + 8;
    /**
     * 安全域锁定接口
     */
    public static final int SecurityDomainLock = 100100 + 9;
    /**
     * 安全域解锁接口
     */
    public static final int SecurityDomainUnlock = 100100 + 10;
    /**
     * 安全域同步接口
     */
    public static final int SecurityDomainSync = 100100 + 14;
    /**
     * 个人信息管理接口
     */
    public static final int PersonalDataManage = 100100 + 15;
    /**
     * 应用余额查询
     */
    public static final int AppCardBalance = 100100 + 16;
    /**
     * App帐卡号查询
     */
    public static final int AppCardNumber = 100100 + 17;
    /**
     * APP地市卡充值订单请求
     */
    public static final int CreateOrderRequest = 100100 + 18;
    /**
     * APP地市卡充值订单返回
     */
    public static final int CreateOrderResponse = 100100 + 19;
    /**
     * APP钱包充值请求
     */
    public static final int LoadPreRequest = 100100 + 20;
    /**
     * APP地市卡充值返回
     */
    public static final int LoadPreResponse = 100100 + 21;

    /**
     * The client commands are literal numbers rather than base plus offset, running from 100201 to
     * 100203.
     */
    public static final int LoadAppClientRequest = 100201;
    public static final int LoadClientRequest = 100202;
    public static final int ClientDetail = 100203;


    /**
     * Comment and CommentBrowse open the 1003xx range; nothing in the class stops two constants
     * from sharing a value, so a new one has to be checked against these ranges by hand.
     */
    public static final int Comment = 100301;
    public static final int CommentBrowse = 100302;
}
