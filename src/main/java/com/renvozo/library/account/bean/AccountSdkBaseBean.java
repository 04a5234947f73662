package com.renvozo.library.account.bean;

/**
 * Base of the account SDK's JSON beans.
 */
public class AccountSdkBaseBean implements java.io.Serializable {
}
