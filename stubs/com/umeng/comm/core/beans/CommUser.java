// Stand-in for the community SDK's user bean.
package com.umeng.comm.core.beans;

public class CommUser {

    public String id;
    public String name;
    public String iconUrl;

    public CommUser(String id) {
        this.id = id;
    }
}
