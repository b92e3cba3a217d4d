/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a capped list of past choices, and notifies DataSetObservable observers when they change.
 * getInstance creates or reuses the model and, while needsRead and historyDirty are set, queues an
 * ActivityHolder task on a single shared executor. setIntent fills the item list from the package
 * manager; createLaunchIntent and recordChoice append weighted records, which trims history and
 * queues a HistoryTracker task. Ordering of items is left to the ListsChangeListener, which
 * receives the items and a read-only view of history. Updates to items and history run under
 * dataLock.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable {

    static final String TAG = ChooserHistoryModel.class.getSimpleName();

    /**
     * Guards INSTANCES, so concurrent getInstance calls for the same name end up sharing one
     * model.
     */
    private static final Object LOCK = new Object();
    /**
     * Keyed by the name as the caller passed it, before any .xml suffix is added; this class never
     * removes entries.
     */
    private static final Map INSTANCES = new HashMap();
    /**
     * One background thread for all models, so queued ActivityHolder and HistoryTracker tasks run
     * one at a time in submission order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Object to protect accesses from multiple threads
     */
    final Object dataLock = new Object();
    /**
     * The context we're running in
     */
    final Context context;
    /**
     * Name of the file we're using
     */
    final String fileName;

    /**
     * Tracks the items to populate the chooser with
     */
    private final List items = new ArrayList();
    /**
     * Historical records
     */
    final List history = new ArrayList();

    /**
     * Listens for updates to the data model
     */
    private ListsChangeListener listener = new AppRanker(this, (byte) 0);
    /**
     * Whatever our active (latest) intent is
     */
    private Intent intent;
    /**
     * Something that gets in the way of the launch of a selected intent
     */
    private Readiness interceptor;
    /**
     * Limit for the history size
     */
    private int maxHistorySize = 50;
    /**
     * If the model should look in the file system for activity history so we can put it in a better
     * order for the user
     */
    private boolean needsRead = true;
    /**
     * If the model has gone through a load of the persistent file
     */
    private boolean historyLoaded = false;
    /**
     * If some unsaved changes have been made to the history
     */
    boolean historyDirty = true;
    /**
     * Handler bound to the thread that created the model
     */
    final Handler handler = new Handler();

    /**
     * A fresh model starts with needsRead and historyDirty both true, so the first call for a name
     * queues the task and later calls skip it until addHistoryRecord sets needsRead again.
     * historyLoaded is set even when an empty name means no task is queued, so addHistoryRecord
     * still passes its check.
     */
    public static ChooserHistoryModel getInstance(Context context, String historyFileName) {
        ChooserHistoryModel chooserhistorymodel;
        synchronized(LOCK) {
            chooserhistorymodel = (ChooserHistoryModel)INSTANCES.get(historyFileName);
            if(chooserhistorymodel == null) {
                chooserhistorymodel = new ChooserHistoryModel(context, historyFileName);
                INSTANCES.put(historyFileName, chooserhistorymodel);
            }
            synchronized(chooserhistorymodel.dataLock) {
                if(chooserhistorymodel.needsRead && chooserhistorymodel.historyDirty) {
                    chooserhistorymodel.needsRead = false;
                    chooserhistorymodel.historyLoaded = true;
                    if(!TextUtils.isEmpty(chooserhistorymodel.fileName))
                        EXECUTOR.execute(new ActivityHolder(chooserhistorymodel, (byte) 0));
                }
            }
        }
        return chooserhistorymodel;
    }

    /**
     * The model lives in the static map, so it keeps the application context rather than the
     * caller's.
     */
    private ChooserHistoryModel(Context context, String historyFileName) {
        this.context = context.getApplicationContext();
        // For example, "share_history" becomes "share_history.xml"; an empty or null name is kept
        // as is and disables file tasks.
        if(!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml"))
            historyFileName = (new StringBuilder()).append(historyFileName).append(".xml").toString();
        fileName = historyFileName;
    }

    /**
     * ArrayList.add always returns true, so each call trims history, queues a HistoryTracker task
     * if the list is dirty, and dispatches an update. The nested lock on dataLock is re-entrant
     * and already held.
     */
    private boolean addHistoryRecord(ActivityTimeWeight record) {
        boolean flag = false;
        synchronized(dataLock) {
            flag = history.add(record);
            if(flag) {
                historyDirty = true;
                trimHistory();
                synchronized(dataLock) {
                    // Throws IllegalStateException when getInstance never marked this model
                    // loaded.
                    if(!historyLoaded) throw new IllegalStateException("No preceding call to #readHistoricalData");
                    if(historyDirty){
                        historyDirty = false;
                        // Clearing historyDirty while setting needsRead makes the next getInstance
                        // call skip its task until history is marked dirty again.
                        needsRead = true;
                        if(!TextUtils.isEmpty(fileName)) EXECUTOR.execute(new HistoryTracker(this, (byte) 0));
                    }
                }
                dispatchUpdate();
            }
        }
        return flag;
    }

    final void dispatchUpdate() {
        synchronized(dataLock) {
            // With no items nothing is sent, so observers are not notified from here while no
            // activity matches.
            if(listener != null && !items.isEmpty()) {
                ListsChangeListener changeListener = listener;
                Intent currentIntent = intent;
                changeListener.onListsChanged(items, Collections.unmodifiableList(history));
                notifyChanged();
            };
        }
    }

    /**
     * Drops the oldest records from the front until at most maxHistorySize remain: 53 records
     * against a limit of 50 removes the first 3. Callers hold dataLock.
     */
    final void trimHistory() {
        List list = history;
        int i = list.size() - maxHistorySize;
        if(i > 0) {
            historyDirty = true;
            for(int j = 0; j < i; j++) list.remove(0);

        }
    }

    /**
     * After a history load (RefreshRunnable): applies the history limit to the loaded records.
     */
    final void reloadData() {
        synchronized(dataLock) {
            trimHistory();
        }
    }

    /**
     * After a history load (RefreshRunnable): ranks the items with the loaded history and tells
     * observers.
     */
    final void updateViews() {
        dispatchUpdate();
    }

    /**
     * Lets other classes set historyDirty; the result is always true.
     */
    static boolean markHistoryDirty(ChooserHistoryModel model) {
        model.historyDirty = true;
        return true;
    }

    public final int getCount() {
        synchronized(dataLock) {
            return items.size();
        }
    }

    /**
     * Matches by reference identity, so only ResolveInfo objects taken from this model's items are
     * found; anything else gives -1.
     */
    public final int indexOf(ResolveInfo info) {
        List list = items;
        int j = list.size();
        for(int i = 0; i < j; i++)
            if(((WeightedResolveInfo)list.get(i)).resolveInfo == info)
                return i;

        return -1;
    }

    public final ResolveInfo getResolveInfo(int index) {
        synchronized(dataLock) {
            return ((WeightedResolveInfo)items.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent newIntent) {
        synchronized(dataLock) {
            // Passing the same Intent object again changes nothing, even if its contents were
            // edited.
            if(intent != newIntent) {
                intent = newIntent;
                items.clear();
                // A null intent leaves items empty and notifies observers directly, because
                // dispatchUpdate skips an empty list.
                if(intent != null) {
                    List list = context.getPackageManager().queryIntentActivities(intent, 0);
                    int i = list.size();
                    for(int j = 0; j < i; j++) {
                        ResolveInfo resolveinfo = (ResolveInfo)list.get(j);
                        items.add(new WeightedResolveInfo(this, resolveinfo));
                    }
                    dispatchUpdate();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setInterceptor(Readiness readiness) {
        interceptor = readiness;
    }

    /**
     * Copies the current intent, points it at the chosen activity's component and records a
     * history entry of weight 1.0.
     */
    public final Intent createLaunchIntent(int index) {
        WeightedResolveInfo weightedRInfo = (WeightedResolveInfo)items.get(index);
        ComponentName componentname = new ComponentName(weightedRInfo.resolveInfo.activityInfo.packageName, weightedRInfo.resolveInfo.activityInfo.name);
        Intent intent1 = new Intent(intent);
        intent1.setComponent(componentname);
        // When an interceptor is set and isReady returns true, null is returned and no history is
        // recorded.
        if(interceptor != null) {
            Intent intent3 = new Intent(intent1);
            if(interceptor.isReady())
                return null;
        }
        addHistoryRecord(new ActivityTimeWeight(componentname, System.currentTimeMillis(), 1.0F));
        return intent1;
    }

    /**
     * The first item counts as the default; null when no activity matched.
     */
    public final ResolveInfo getDefaultResolveInfo() {
        synchronized(dataLock) {
            ResolveInfo rInfo = null;
            if(!items.isEmpty()) {
                rInfo = ((WeightedResolveInfo)items.get(0)).resolveInfo;
            }
            return rInfo;
        }
    }

    /**
     * Weights the record to lift the chosen item past the current first one: first weight 12 and
     * chosen weight 3 give 12 - 3 + 5 = 14. An index outside items throws
     * IndexOutOfBoundsException.
     */
    public final void recordChoice(int index){
        WeightedResolveInfo weightedRInfo1 = (WeightedResolveInfo)items.get(index);
        WeightedResolveInfo weightedRInfo = (WeightedResolveInfo)items.get(0);
        float f = 1.0F;
        if(weightedRInfo != null)
            f = (weightedRInfo.weight - weightedRInfo1.weight) + 5.0F;
        ComponentName componentname = new ComponentName(weightedRInfo1.resolveInfo.activityInfo.packageName, weightedRInfo1.resolveInfo.activityInfo.name);
        addHistoryRecord(new ActivityTimeWeight(componentname, System.currentTimeMillis(), f));
    }

}
