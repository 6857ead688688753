/*
 * Holds one step of the visit flow: the Intent that opens its screen, a menu label, and
 * per-flow-type settings. The current flow type is read from CheckInManager on every query, so the
 * same node reports a different order or required flag after a new check-in. The visit status
 * starts as NOT_VISITED and is set by visit and removeVisitStatus.
 */
package com.peldevio.sahahizmetleri;

import android.content.Intent;

import com.peldevio.sahahizmetleri.singleton.CheckInManager;

/**
 * One step of the visit flow. order, forced and active hold one entry per flow type (the column
 * CheckInManager.getFlowType() picks). Visit status lives in memory only.
 */
public class Node {

    /**
     * Visit states: CAN_CHANGE means visited but still editable, and DONE means visited and
     * locked.
     */
    public static final int NOT_VISITED = 0;
    public static final int CAN_CHANGE = 1;
    public static final int DONE = 2;

    private final int id;
    private final Intent intent;
    private final int[] order;
    private final boolean[] forced;
    private final boolean[] active;
    private final int menuString;
    private int visitStatus = NOT_VISITED;

    public Node(int id, Intent intent, int[] order, boolean[] forced, boolean[] active, int menuString) {
        this.id = id;
        this.intent = intent;
        // The three arrays are stored without copying and are indexed by flow type; an index past
        // their end reads as absent.
        this.order = order;
        this.forced = forced;
        this.active = active;
        this.menuString = menuString;
        // The activities read their node back from this extra.
        this.intent.putExtra("node_id", id);
    }

    public int getId() {
        return id;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getMenuString() {
        return menuString;
    }

    /**
     * -1 when not checked in (no flow type), otherwise the order in the current flow.
     */
    public int getOrder() {
        // Example: with order {3, 5}, flow type 1 gives 5, while flow type 2 or -1 gives -1.
        int flowType = CheckInManager.getFlowType();
        if (flowType < 0 || flowType >= order.length) {
            return -1;
        }
        return order[flowType];
    }

    public boolean isRequired() {
        int flowType = CheckInManager.getFlowType();
        return flowType >= 0 && flowType < forced.length && forced[flowType];
    }

    public boolean isModifiable() {
        int flowType = CheckInManager.getFlowType();
        return flowType >= 0 && flowType < active.length && active[flowType];
    }

    public void visit() {
        // Whether the node stays editable is decided by the flow type current at the moment of the
        // visit.
        visitStatus = isModifiable() ? CAN_CHANGE : DONE;
    }

    public void removeVisitStatus() {
        visitStatus = NOT_VISITED;
    }

    public int getVisitStatus() {
        return visitStatus;
    }
}
