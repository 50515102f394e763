package com.dynatrace.diagnostics.server.interfaces.dump.data;

/**
 * This class represents a warning message in a DumpMainRecord. 
 *
 */
public class DumpMainRecordWarning {
    /**
     * Code for a memory dump in which the VM did not report all records.
     */
    public static int CODE_MEMDUMP_NOT_ALL_RECORDS_REPORTED_BY_VM = 1;
    
    private int code = 0;
    private String msg = null;
    private String url = null;
    
    /**
     * Code, message and URL are stored as given; nothing is checked here.
     */
    public DumpMainRecordWarning(int code, String msg, String url) {
        this.code = code;
        this.msg = msg;
        this.url = url;
    }
    
    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }
    /**
     * @param code the code to set
     */
    public void setCode(int code) {
        this.code = code;
    }
    /**
     * @return the msg
     */
    public String getMsg() {
        return msg;
    }
    /**
     * @param msg the msg to set
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }
    
}
