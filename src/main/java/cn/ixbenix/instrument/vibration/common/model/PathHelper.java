/*
 * Loads the list of path definitions from an XML config, taken either from an app asset whose name
 * comes from the session manager or from a file on disk. Both loadConfig variants open a stream,
 * hand it to loadFromXml and close it in finally. loadFromXml sets up a pull parser without
 * namespace processing, moves to the root tag and lets readFeed collect one PathDef per matching
 * child. Every error is logged and rethrown by loadFromXml; loadConfig then turns I/O errors into
 * an empty list.
 */
package cn.ixbenix.instrument.vibration.common.model;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import cn.ixbenix.instrument.vibration.common.SessionManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PathHelper {

    private static String TAG = "PathHelper";

    /**
     * Any IOException, whether the asset is missing or a read error is rethrown by loadFromXml,
     * yields an empty list. XML syntax errors and bad ids still propagate to the caller.
     */
    public static List<PathDef> loadConfig(Context context) throws Exception {
        InputStream in = null;
        try {
            String xmlFileName = SessionManager.getInstance2().getPathFileName();
            in = context.getAssets().open(xmlFileName);

            return loadFromXml(in);

        } catch (IOException ie) {
            return new ArrayList<PathDef>();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex2) {
                //ignore
            }
        }
    }

    /**
     * Same contract as the asset variant, with a file path as the source: a missing file gives an
     * empty list rather than an exception.
     */
    public static List<PathDef> loadConfig(String fileName) throws Exception {
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);

            return loadFromXml(in);

        } catch (IOException ie) {
            return new ArrayList<PathDef>();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex2) {
                //ignore
            }
        }
    }

    /**
     * A null stream returns an empty list. Encoding is passed as null, so the parser determines it
     * from the document itself.
     */
    public static List<PathDef> loadFromXml(InputStream in) throws Exception {
        try {
            if (in != null) {

                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag moves past the XML declaration and whitespace to the first start tag,
                // which readFeed requires to be named root.
                parser.nextTag();

                return readFeed(parser);
            } else {
                return new ArrayList<PathDef>();
            }
        } catch (XmlPullParserException pe) {
            Log.e(TAG, pe.toString());
            pe.printStackTrace();
            throw pe;
        } catch (IOException ie) {
            Log.e(TAG, ie.toString());
            ie.printStackTrace();
            throw ie;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Reads a fixed local file and logs every parsed path; any failure only prints a stack trace.
     */
    public static void main(String[] vv) {
        InputStream in = null;
        try {
            in = new FileInputStream("/Users/sample-user/work/workspace/VibrationAnalyzer/assets/test.xml");
            List<PathDef> pathList = PathHelper.loadFromXml(in);

            for (PathDef path : pathList) {
                path.logSelf();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex2) {
                //ignore
            }
        }
    }

    /**
     * Direct children of root whose names begin with STH310, such as STH310_A, become paths, and
     * any other child is skipped. This prefix test is case-sensitive, unlike the equalsIgnoreCase
     * tag checks inside PathDef and PointDef.
     */
    private static List<PathDef> readFeed(XmlPullParser parser) throws Exception {
        List<PathDef> list = new ArrayList<PathDef>();

        parser.require(XmlPullParser.START_TAG, null, "root");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // Path elements are the tags whose names start with STH310
            if (name.startsWith("STH310")) {
                list.add(PathDef.parse(parser));
            } else {
                XmlPullParserUtil.skip(parser);
            }
        }

        return list;
    }

}
