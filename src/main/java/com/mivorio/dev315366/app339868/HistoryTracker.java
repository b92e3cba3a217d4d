package com.mivorio.dev315366.app339868;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a chooser model's history to its file on the model's background executor, in the format
 * ActivityHolder reads. A failed write is made good by the next save.
 */
final class HistoryTracker implements Runnable {
    final ChooserHistoryModel model;

    private HistoryTracker(ChooserHistoryModel model) {
        this.model = model;
    }

    HistoryTracker(ChooserHistoryModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        List<ActivityTimeWeight> records;
        synchronized (model.dataLock) {
            records = new ArrayList<ActivityTimeWeight>(model.history);
        }

        FileOutputStream out = null;
        try {
            out = model.context.openFileOutput(model.fileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", Boolean.TRUE);
            serializer.startTag(null, ActivityHolder.TAG_RECORDS);

            for (ActivityTimeWeight record : records) {
                serializer.startTag(null, ActivityHolder.TAG_RECORD);
                serializer.attribute(null, ActivityHolder.ATTR_ACTIVITY,
                        record.activity.flattenToString());
                serializer.attribute(null, ActivityHolder.ATTR_TIME, String.valueOf(record.time));
                serializer.attribute(null, ActivityHolder.ATTR_WEIGHT,
                        String.valueOf(record.weight));
                serializer.endTag(null, ActivityHolder.TAG_RECORD);
            }

            serializer.endTag(null, ActivityHolder.TAG_RECORDS);
            serializer.endDocument();
        }
        catch (IOException e) {
            // The history stays in memory; the next save tries again.
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    // Already written as far as it goes.
                }
            }
        }
    }
}
