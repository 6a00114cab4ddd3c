/*
 * Checked exception for a card response whose status is not accepted. sw1sw2 is set only by the
 * two-string constructor or the setter and is otherwise null, so callers must check it before use.
 * The no-argument form uses a fixed message.
 */
package com.ellato.android.card.exception;

/**
 * 响应SW12异常自定义异常类
 * 
 */
public class Sw12Exception extends Exception {

    private static final long serialVersionUID = -14643487945243576L;
    
    private String sw1sw2;

    public Sw12Exception(){
        super("卡片响应状态异常！");
    }
    
    public Sw12Exception(String msg) {
        super(msg);
    }

    public Sw12Exception(String msg,String sw1sw2){
        super(msg);
        this.sw1sw2=sw1sw2;
    }
    
    public Sw12Exception(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public Sw12Exception(Throwable throwable) {
        super(throwable);
    }

    
    public String getSw1sw2() {
        return sw1sw2;
    }

    public void setSw1sw2(String sw1sw2) {
        this.sw1sw2 = sw1sw2;
    }
    public static long getSerialversionuid(){
		return serialVersionUID;
	}
}
