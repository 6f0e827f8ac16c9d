/*
 * Shared constants and navigation callbacks: a guest user id, member and guest status values,
 * activity result codes, a URL extra key, permission keys, and three methods for implementing
 * activities.
 */
package com.ixvitix.mclient.activity;

import java.util.Map;

/**
 * 定义了非常多的组件统一调用的代码
 */

public interface ActivityNavigationInterface {    
    String GUEST_USERID = "guest";
    
    int STATUS_MEMBER = 1;    
    int STATUS_GUEST = 2;
    
    int SHORTCUT_BAR_ID = 100002;

    int ACTIVITY_RESULT_CODE_REFRESH = 101;
    int ACTIVITY_RESULT_CODE_GO_URL = 102;
    /**
     * ActivityMultiLookup2 returns this code after the server reports that the session ended.
     */
    int ACTIVITY_RESULT_CODE_LOGOUT = 103;
    int ACTIVITY_RESULT_CODE_EXIT = 104;
    int ACTIVITY_RESULT_CODE_GO_INDEX = 105;
    
    String ACTIVITY_STRING_GO_URL = "__MCLIENT_GO_URL";
    
    //用户变换的消息码
    int ACTIVITY_RESULT_CODE_USER_CHANGED =1006;
    
    //权限
    String AUTH_KEY_APP = "app";//应用
    String AUTH_KEY_MENU = "menu";//菜单
    String AUTH_KEY_VIEW = "view";//查看
    String AUTH_KEY_EDIT = "edit";//编辑
    String AUTH_KEY_LREC = "lrec";//记录关联
    String AUTH_KEY_LFORM = "lform";//表单关联
    
    public void replaceAndGoActivity(Map redirectMap);
    public void refreshActivity();
    public void backAndRefreshActivity();
    
}
