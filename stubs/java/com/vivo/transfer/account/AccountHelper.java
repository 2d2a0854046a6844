// Stand-in for the vendor's system account service (the phone maker's sign-in), which is not
// available outside its phones: this phone is never signed in, so there is no account name.
package com.vivo.transfer.account;

public class AccountHelper {

    /** The signed-in account's name; "" when nobody is signed in. */
    public static String getVivoAccount() {
        return "";
    }
}
