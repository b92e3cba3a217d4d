package com.mivorio.dev315366.app339868;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a chooser model's history file (as HistoryTracker writes it) on the model's background
 * executor, puts the records in front of any made since, and then has RefreshRunnable re-rank the
 * model on the model's thread. A missing or unreadable file leaves the history as it is.
 */
final class ActivityHolder implements Runnable {
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTR_ACTIVITY = "activity";
    static final String ATTR_TIME = "time";
    static final String ATTR_WEIGHT = "weight";

    /** The model whose history is loaded (RefreshRunnable refreshes it). */
    final ChooserHistoryModel radio;

    private ActivityHolder(ChooserHistoryModel model) {
        this.radio = model;
    }

    ActivityHolder(ChooserHistoryModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = radio.context.openFileInput(radio.fileName);
        }
        catch (FileNotFoundException e) {
            return;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            List<ActivityTimeWeight> records = new ArrayList<ActivityTimeWeight>();
            int type;

            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
                    records.add(new ActivityTimeWeight(
                            parser.getAttributeValue(null, ATTR_ACTIVITY),
                            Long.parseLong(parser.getAttributeValue(null, ATTR_TIME)),
                            Float.parseFloat(parser.getAttributeValue(null, ATTR_WEIGHT))));
                }
            }

            synchronized (radio.dataLock) {
                radio.history.addAll(0, records);
            }
            radio.handler.post(new RefreshRunnable(this));
        }
        catch (XmlPullParserException e) {
            // A damaged file: keep the history as it is.
        }
        catch (IOException e) {
            // Unreadable: keep the history as it is.
        }
        catch (RuntimeException e) {
            // A record without a number where one belongs: keep the history as it is.
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
                // Nothing more to read.
            }
        }
    }
}
