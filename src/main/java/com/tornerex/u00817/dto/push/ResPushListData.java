/*
 * Wraps the push list under pushs; the getter returns the stored list itself, which is null until
 * set.
 */
package com.tornerex.u00817.dto.push;

import java.util.ArrayList;

public class ResPushListData {
    private ArrayList<PushData> pushs;

    public ArrayList<PushData> getPushs() {
        return pushs;
    }

    public void setPushs(ArrayList<PushData> pushs) {
        this.pushs = pushs;
    }
}
