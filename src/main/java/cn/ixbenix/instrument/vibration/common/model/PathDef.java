/*
 * Holds one path: a numeric id, a name and an ordered list of point definitions. The path is built
 * by parse from a path element of the XML config and can be dumped as JSON for logging. parse
 * reads the PathID attribute first, then walks child tags until its own end tag. Each PointID
 * child is handed to PointDef.parse, and unknown children are skipped. toJsonString nests each
 * point's own JSON output inside a pointList array, and logSelf sends that string to the Android
 * log.
 */
package cn.ixbenix.instrument.vibration.common.model;

import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PathDef implements Cloneable {

    private static String TAG = "PathDef";

    private long id;
    private String code;
    private String name;
    private List<PointDef> pointList = new ArrayList<PointDef>();

    public PathDef() {
    }


    public PathDef(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Expects the parser on the path's start tag. Attribute names match in any letter case. A
     * PathID that is not an int, for example "12a", aborts the whole load with an exception rather
     * than leaving the id at 0.
     */
    public static PathDef parse(XmlPullParser parser) throws Exception {
        PathDef pathDef = new PathDef();

        //check path id
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equalsIgnoreCase("PathID")) {
                try {
                    pathDef.setId(Integer.parseInt(parser.getAttributeValue(i)));
                } catch (Throwable tx) {
                    throw new Exception("Wrong PathID in the xml file.");
                }
            }
        }

        // Each branch leaves the parser on the child's end tag, so the next END_TAG this loop sees
        // closes the path element itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("PathName")) {
                parser.require(XmlPullParser.START_TAG, null, "PathName");
                pathDef.setName(XmlPullParserUtil.readText(parser));
                parser.require(XmlPullParser.END_TAG, null, "PathName");
            } else if (name.equalsIgnoreCase("PointID")) {
                pathDef.addPoint(PointDef.parse(parser));
            } else {
                XmlPullParserUtil.skip(parser);
            }
        }

        return pathDef;
    }

    public void addPoint(PointDef point) {
        this.pointList.add(point);
    }

    public void addPointList(List<PointDef> pointList) {
        this.pointList.addAll(pointList);
    }

    /**
     * super.clone() copies fields by reference, so the copy shares the same pointList, and points
     * added through either path show up in both.
     */
    public PathDef clone() throws CloneNotSupportedException {
        PathDef newP = (PathDef) super.clone();

        return newP;
    }

    public String getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<PointDef> getPointList() {
        return pointList;
    }

    /**
     * If serialising fails, the stack trace is printed and an empty string is logged in place of
     * the JSON.
     */
    public void logSelf() {
        String result = "";
        try {
            result = toJsonString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, result);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Produces text such as {"id":3,"name":"Fan","pointList":[...]}, with one object per point
     * from PointDef.writeToJson; the code field is not written.
     */
    public String toJsonString() throws IOException {
        StringWriter sw = new StringWriter();
        JsonWriter json = new JsonWriter(sw);

        json.beginObject();
        json.name("id").value(this.id);
        json.name("name").value(this.name);
        // collect list.
        json.name("pointList");
        json.beginArray();

        for (PointDef point : pointList) {
            point.writeToJson(json);
        }
        json.endArray();

        json.endObject();
        json.flush();
        json.close();

        return sw.toString();
    }

}
