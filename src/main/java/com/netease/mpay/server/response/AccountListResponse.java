package com.netease.mpay.server.response;

import java.io.Serializable;
import java.util.ArrayList;

/** The accounts a mobile login may go on with: the account of the number, its email account, and the related accounts. */
public class AccountListResponse extends BaseResponse implements Serializable {
    public String ticket;
    public String guideText;
    /** The account of the mobile number itself. */
    public AccountBase account;
    /** The email account the mobile number is bound to, if any. */
    public ExtraAccount extraAccount;
    /** The other accounts related to the mobile number. */
    public ArrayList relatedAccounts = new ArrayList();

    public static class RoleInfo implements Serializable {
        public String roleName;
        public String lastLoginTime;
    }

    /** The account of the number: a row with its last role. */
    public static class AccountBase extends AccountInfo {
    }

    /** An account related to the mobile number. */
    public static class NamedAccount extends AccountInfo {
    }

    /** The email account a mobile number is bound to. */
    public static class ExtraAccount extends AccountBase {
    }

    /** An account to choose from: its name, login type and last role. */
    public static class AccountInfo implements Serializable {
        public String name;
        public int type;
        public String relationId;
        public RoleInfo loginInfo;
    }
}
