/*
 * Turns pen input into editing gestures such as space, linefeed, delete, merge and line-space
 * commands, and reports each one through a GestureListener with anchor points taken from the
 * stroke geometry. There are three back ends, chosen by mode: the platform gesture library fed by
 * strokes and gestureGroups, or HzGestureEngine or SinoGestureEngine fed by graphicPoints. The
 * constructor prepares the back end for the current mode and sets its ready flag. The caller then
 * fills the buffers and calls the matching recognize method. A completed call computes start, end,
 * extreme and center points, maps the result to a GestureType, notifies the listener and empties
 * the buffers through clearBuffers.
 */
package com.tf.thinkdroid.recognize.gesture;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.gesture.Prediction;
import android.graphics.PointF;
import android.util.Log;

import com.sinovoice.GestureRecog.GestureRecog;
import com.tf.thinkdroid.recognize.Constants.GestureType;
import com.tf.thinkdroid.recognize.R;
import com.tf.thinkdroid.recognize.gesture.graphic.GraphicGroup;
import com.tf.thinkdroid.recognize.gesture.graphic.GraphicStroke;
import com.tf.thinkdroid.recognize.gesture.graphic.GraphicStrokeList;

import java.util.ArrayList;
import java.util.List;

/**
 * The buffers are public mutable ArrayLists with no locking, so nothing here coordinates one
 * thread filling them while another runs a recognize method.
 */
public final class GestureRecognizer {
    /**
     * Receives every reported result; when it is null, results are still computed and then
     * dropped, and the buffers are still cleared.
     */
    public GestureListener listener;
    public ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
    /**
     * Mode 0 input. Every stroke is appended to one Gesture and matched against the library; an
     * empty list skips both matching and the listener.
     */
    public ArrayList<GestureStroke> strokes = new ArrayList<GestureStroke>();
    /**
     * Mode 0 geometry source. The first one or two groups supply the start, end, extreme and
     * center points, apart from whatever strokes holds. This class only reads and clears it.
     */
    public ArrayList<GesturePointGroup> gestureGroups = new ArrayList<GesturePointGroup>();
    public ArrayList<GraphicGroup> graphicBuffer = new ArrayList<GraphicGroup>();
    /**
     * Mode 1 and 2 input. It is wrapped in a new GraphicStrokeList on each recognition call, and
     * both engine paths read their point geometry from that list's strokes.
     */
    public ArrayList<GraphicStroke> graphicPoints = new ArrayList<GraphicStroke>();
    // 0: Android gesture library, 1: HZ engine, 2: Sino engine
    public int mode = 2;
    /**
     * Each flag is set only after its back end initializes successfully. Each recognize method
     * checks its own flag first and gives up when it is false.
     */
    public boolean libraryLoaded = false;
    public boolean hzEngineReady = false;
    public boolean sinoEngineReady = false;

    /**
     * Assigned by loadGestureLibrary even when load() fails, so a non-null value alone does not
     * mean the library is usable; libraryLoaded is the check the code relies on.
     */
    GestureLibrary gestureLibrary = null;
    private Context context;

    /**
     * Field initializers run before this body, so the branch taken depends on the declared value
     * of mode, not on anything a caller sets later. On an initialization failure the body returns
     * early, leaving the ready flag false and skipping the buffer clears, so later recognize calls
     * for that mode do no work.
     */
    public GestureRecognizer(Context ctx) {
        context = ctx;
        if (mode == 0) {
            if (!libraryLoaded) {
                // A return of 0 means the raw resource loaded; any other value leaves the library
                // path disabled for this instance.
                int ret = loadGestureLibrary(context);
                if (ret != 0) {
                    return;
                }
                libraryLoaded = true;
            }
            points.clear();
            strokes.clear();
        } else if (mode == 1) {
            if (!hzEngineReady) {
                HzGestureEngine.getInstance();
                // prepare runs before the instance is inspected. The native recognizer is created
                // only when the engine does not already report itself initialized, so another
                // GestureRecognizer does not repeat that setup while the flag is set.
                HzGestureEngine.prepare();
                HzGestureEngine engine = HzGestureEngine.getInstance();
                boolean ret;
                if (!engine.initialized) {
                    engine.recognizer = new GestureRecog();
                    ret = engine.recognizer.HZInitCharacterRecognition(engine.dictionary, null);
                    // The initialization result is logged at error level whatever its value, and
                    // the same value then decides whether the engine counts as ready.
                    Log.e("jFreeGestureEngine", "Initialize -> " + ret);
                    engine.recognizer.HZSetParam(1, 128);
                    // register gesture codes 1 to 50
                    engine.recognizer.HZSetDefGesture(new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                            17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
                            40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50});
                } else {
                    // An engine that is already initialized counts as a successful setup.
                    ret = true;
                }
                if (!ret) {
                    return;
                }
                hzEngineReady = true;
            }
            graphicBuffer.clear();
            graphicPoints.clear();
        } else if (mode == 2) {
            if (!sinoEngineReady) {
                // init receives the Context. A false result leaves sinoEngineReady unset, and only
                // the constructor sets that flag, so recognizeWithSinoEngine refuses to run on
                // this instance.
                boolean ret = SinoGestureEngine.getInstance().init(context);
                if (!ret) {
                    return;
                } else {
                    sinoEngineReady = true;
                }
            }
            graphicBuffer.clear();
            graphicPoints.clear();
        }
    }

    /**
     * Matches the collected strokes against the loaded library, refines the top prediction with
     * score and start-to-end distance checks, and reports the outcome. It returns 0 on both exits.
     * When the library is not loaded it returns before clearBuffers, so the input stays in the
     * buffers for the next call.
     */
    public int recognizeWithLibrary() {
        if (!libraryLoaded) {
            return 0;
        }
        GestureType gt = GestureType.GESTURE_UNKNOWN;

        // Each anchor starts at (-1, -1) and keeps that value when no point sets it, so a listener
        // can receive this sentinel for geometry that was never computed.
        PointF startPoint = new PointF(-1.0f, -1.0f);
        PointF endPoint = new PointF(-1.0f, -1.0f);
        PointF leftPoint = new PointF(-1.0f, -1.0f);
        PointF topPoint = new PointF(-1.0f, -1.0f);
        PointF rightPoint = new PointF(-1.0f, -1.0f);
        PointF bottomPoint = new PointF(-1.0f, -1.0f);
        PointF centerPoint = new PointF(-1.0f, -1.0f);
        ArrayList<PointF> gesturePoints = new ArrayList<PointF>();
        int gestureCount = 0;

        // All strokes go into one Gesture, so input with several strokes is matched as a single
        // shape.
        Gesture gs = new Gesture();

        if (strokes.size() > 0) {
            for (int i = 0; i < strokes.size(); i++) {
                gs.addStroke(strokes.get(i));
            }
        }

        if (gestureLibrary != null) {
            if (strokes.size() > 0) {
                // Only the first prediction is examined below, both for its name and for its
                // score.
                List<Prediction> preds = gestureLibrary.recognize(gs);

                // a chars-delete gesture spans two point groups
                int n2 = 1;
                // Only the top prediction's name decides how many groups feed the geometry; its
                // score plays no part in that choice.
                if (preds.size() > 0 && (preds.get(0).name.equals("charsdelete") || preds.get(0).name.equals("charsdelete1") || preds.get(0).name.equals("charsdelete2") || preds.get(0).name.equals("charsdelete3"))) {
                    n2 = 2;
                }

                // n2 is clamped to the number of groups. A chars-delete match with one group reads
                // only that group, and with no groups the geometry loop is skipped.
                if (gestureGroups.size() < n2) {
                    n2 = gestureGroups.size();
                }

                if (gestureGroups.size() > 0) {
                    float sumX = 0.0f;
                    float sumY = 0.0f;
                    int count = 0;

                    // The first point seeds start and all four extremes, each later point may
                    // replace an extreme, and the last point of the last examined group becomes
                    // the end. For one group (10,50), (40,20), (70,60): start (10,50), end
                    // (70,60), left (10,50), top (40,20), right and bottom (70,60), center (40,
                    // 43.33).
                    for (int i = 0; i < n2; ++i) {
                        for (int j = 0; j < gestureGroups.get(i).points.size(); ++j) {
                            if (i == 0 && j == 0) {
                                startPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                                leftPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                                topPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                                rightPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                                bottomPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                            } else if (i == n2 - 1 && j == gestureGroups.get(i).points.size() - 1) {
                                endPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                            }

                            // The extremes store the whole point, not just one coordinate, so
                            // leftPoint is the point with the smallest x together with its own y.
                            if (leftPoint.x > gestureGroups.get(i).getPoint(j).x) {
                                leftPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                            }

                            if (topPoint.y > gestureGroups.get(i).getPoint(j).y) {
                                topPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                            }

                            if (rightPoint.x < gestureGroups.get(i).getPoint(j).x) {
                                rightPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                            }

                            if (bottomPoint.y < gestureGroups.get(i).getPoint(j).y) {
                                bottomPoint.set(gestureGroups.get(i).getPoint(j).x, gestureGroups.get(i).getPoint(j).y);
                            }

                            sumX += gestureGroups.get(i).getPoint(j).x;
                            sumY += gestureGroups.get(i).getPoint(j).y;
                            count++;
                        }
                    }

                    if (count > 0) {
                        // Dividing the sums by the count gives the mean of all examined points,
                        // not the middle of the bounding box.
                        centerPoint.set(sumX / (float) count, sumY / (float) count);
                    }
                }

                if (preds.size() > 0) {
                    // A negative top score leaves gt as GESTURE_UNKNOWN, and the listener is still
                    // notified below with no anchor points.
                    if (preds.get(0).score < 0.0) {
                    } else {
                        // These space templates pass no score or distance test and anchor at the
                        // point with the largest y.
                        if (preds.get(0).name.equals("space") || preds.get(0).name.equals("space1")) {
                            gt = GestureType.GESTURE_SPACE;
                            gesturePoints.add(bottomPoint);
                            gestureCount = 1;
                        } else if (preds.get(0).name.equals("space2") || preds.get(0).name.equals("space3") || preds.get(0).name.equals("space4")) {
                            // Below score 5 the match is ignored. Otherwise horizontal travel
                            // decides. Start (100,200) and end (150,260) give dx 50, not above 70,
                            // so the result is a space at the center. End (220,230) gives dx 120
                            // and dy 30, so the result is a chars delete. A dx above 70 with a dy
                            // of 70 or more stays unknown.
                            if (preds.get(0).score < 5.0) {
                            } else if (!(Math.abs(startPoint.x - endPoint.x) > 70.0f)) {
                                gt = GestureType.GESTURE_SPACE;
                                gesturePoints.add(centerPoint);
                                gestureCount = 1;
                            } else {
                                if (Math.abs(startPoint.y - endPoint.y) < 70.0f) {
                                    gt = GestureType.GESTURE_CHARS_DELETE;
                                }
                            }
                        } else if (preds.get(0).name.equals("linefeed") || preds.get(0).name.equals("linefeed1") ||
                                preds.get(0).name.equals("linefeed2") || preds.get(0).name.equals("linefeed3") ||
                                preds.get(0).name.equals("linefeed4") || preds.get(0).name.equals("linefeed5")) {
                            // These linefeed templates only need a score of 5 or more and anchor
                            // at the center.
                            if (preds.get(0).score < 5.0) {
                            } else {
                                gt = GestureType.GESTURE_LINEFEED;
                                gesturePoints.add(centerPoint);

                                gestureCount = 1;
                            }
                        } else if (preds.get(0).name.equals("linefeed6") || preds.get(0).name.equals("linefeed7") ||
                                preds.get(0).name.equals("linefeed8") || preds.get(0).name.equals("linefeed9")) {
                            // A mostly vertical shape (dx under 70, dy over 70) is read as a left
                            // line space anchored at the rightmost point. A dx under 70 with a dy
                            // of 70 or less stays unknown, and a dx of 70 or more is a linefeed
                            // anchored at the start.
                            if (preds.get(0).score < 5.0) {
                            } else if (Math.abs(startPoint.x - endPoint.x) < 70.0f) {
                                if (Math.abs(startPoint.y - endPoint.y) > 70.0f) {
                                    gt = GestureType.GESTURE_LINESPACE_LEFT;
                                    gesturePoints.add(rightPoint);
                                    gestureCount = 1;
                                }
                            } else {
                                gt = GestureType.GESTURE_LINEFEED;
                                gesturePoints.add(startPoint);
                                gestureCount = 1;
                            }
                        } else if (preds.get(0).name.equals("linespaceleft") || preds.get(0).name.equals("linespaceleft1") ||
                                preds.get(0).name.equals("linespaceleft2") || preds.get(0).name.equals("linespaceleft3")) {
                            // A flat, wide shape (dy under 70, dx over 70) becomes a merge.
                            // Otherwise, a dx above 30 with a dy above 30 is a linefeed at the
                            // start, and a dx of 30 or less stays a left line space at the
                            // rightmost point. Start (0,0) and end (20,100) give dy 100 and dx 20,
                            // so the result is a left line space.
                            if (preds.get(0).score < 5.0) {
                            } else if (Math.abs(startPoint.y - endPoint.y) < 70.0f) {
                                if (Math.abs(startPoint.x - endPoint.x) > 70.0f) {
                                    gt = GestureType.GESTURE_MERGE;
                                }
                            } else if (Math.abs(startPoint.x - endPoint.x) > 30.0f) {
                                if (Math.abs(startPoint.y - endPoint.y) > 30.0f) {
                                    gt = GestureType.GESTURE_LINEFEED;
                                    gesturePoints.add(startPoint);
                                    gestureCount = 1;
                                }
                            } else {
                                gt = GestureType.GESTURE_LINESPACE_LEFT;
                                gesturePoints.add(rightPoint);
                                gestureCount = 1;
                            }
                        } else if (preds.get(0).name.equals("linespaceright") || preds.get(0).name.equals("linespaceright1") ||
                                preds.get(0).name.equals("linespaceright2") || preds.get(0).name.equals("linespaceright3")) {
                            // Right line space passes no score or distance test and anchors at the
                            // leftmost point.
                            gt = GestureType.GESTURE_LINESPACE_RIGHT;
                            gesturePoints.add(leftPoint);
                            gestureCount = 1;
                        } else if (preds.get(0).name.equals("delete") || preds.get(0).name.equals("delete1") ||
                                preds.get(0).name.equals("delete2") || preds.get(0).name.equals("delete3")) {
                            // Delete is accepted at any non-negative score and passes no anchor
                            // points, so gestureCount stays 0.
                            gt = GestureType.GESTURE_DELETE;
                        } else if (preds.get(0).name.equals("charsdelete")) {
                            // The single chars-delete template needs a score of 5, while the two
                            // variants below need 15. In both, a tall narrow shape (dy over 70, dx
                            // under 70) becomes a space at the center, a tall wide one stays
                            // unknown, and a dy of 70 or less is a chars delete without anchors.
                            if (preds.get(0).score < 5.0) {
                            } else if (Math.abs(startPoint.y - endPoint.y) > 70.0f) {
                                if (Math.abs(startPoint.x - endPoint.x) < 70.0f) {
                                    gt = GestureType.GESTURE_SPACE;
                                    gesturePoints.add(centerPoint);
                                    gestureCount = 1;
                                }
                            } else {
                                gt = GestureType.GESTURE_CHARS_DELETE;
                            }
                        } else if (preds.get(0).name.equals("charsdelete1") || preds.get(0).name.equals("charsdelete2")) {
                            if (preds.get(0).score < 15.0) {
                            } else if (Math.abs(startPoint.y - endPoint.y) > 70.0f) {
                                if (Math.abs(startPoint.x - endPoint.x) < 70.0f) {
                                    gt = GestureType.GESTURE_SPACE;
                                    gesturePoints.add(centerPoint);
                                    gestureCount = 1;
                                }
                            } else {
                                gt = GestureType.GESTURE_CHARS_DELETE;
                            }
                        } else if (preds.get(0).name.equals("merge") || preds.get(0).name.equals("merge1") ||
                                preds.get(0).name.equals("merge2") || preds.get(0).name.equals("merge3")) {
                            // Merge has no score check. A tall narrow shape becomes a left line
                            // space at the rightmost point, a tall wide one stays unknown, and a
                            // dy of 70 or less is a merge without anchors.
                            if (Math.abs(startPoint.y - endPoint.y) > 70.0f) {
                                if (Math.abs(startPoint.x - endPoint.x) < 70.0f) {
                                    gt = GestureType.GESTURE_LINESPACE_LEFT;
                                    gesturePoints.add(rightPoint);
                                    gestureCount = 1;
                                }
                            } else {
                                gt = GestureType.GESTURE_MERGE;
                            }
                        } else if (preds.get(0).name.equals("linemergeleft") || preds.get(0).name.equals("linemergeleft1")) {
                            // Line merges in this path carry no anchor points, so gestureCount
                            // stays 0.
                            gt = GestureType.GESTURE_LINEMERGE_LEFT;
                        } else if (preds.get(0).name.equals("linemergeright") || preds.get(0).name.equals("linemergeright1")) {
                            gt = GestureType.GESTURE_LINEMERGE_RIGHT;
                        }
                    }

                    if (listener != null) {
                        // The name is the enum's string form with a leading space, and strings is
                        // null. The anchors are the PointF objects created in this call, so a
                        // listener gets new instances on every call.
                        listener.onGestureRecognized(" " + gt, null, gt, startPoint,
                                endPoint, gestureCount, gesturePoints);
                    }
                }
            }
        }

        // The buffers are emptied whether or not a match was reported, so each call consumes all
        // the input collected since the previous one.
        clearBuffers();

        return 0;
    }

    /**
     * Hands graphicPoints to HzGestureEngine and, when recognize() succeeds, maps its integer
     * result to a GestureType with anchor points. It returns the engine's success flag. On false
     * the listener is not called but the buffers are still cleared. If hzEngineReady is false it
     * returns false at once without clearing.
     */
    public boolean recognizeWithHz() {
        GestureType gt = GestureType.GESTURE_UNKNOWN;

        PointF startPoint = new PointF(-1.0f, -1.0f);
        PointF endPoint = new PointF(-1.0f, -1.0f);
        PointF leftPoint = new PointF(-1.0f, -1.0f);
        PointF topPoint = new PointF(-1.0f, -1.0f);
        PointF rightPoint = new PointF(-1.0f, -1.0f);
        PointF bottomPoint = new PointF(-1.0f, -1.0f);
        PointF centerPoint = new PointF(-1.0f, -1.0f);
        ArrayList<PointF> gesturePoints = new ArrayList<PointF>();
        int gestureCount = 0;

        if (!hzEngineReady) {
            return false;
        }

        // The stroke list is rebuilt from graphicPoints on every call.
        GraphicStrokeList gsList = new GraphicStrokeList(graphicPoints, 0, 0);

        int strokeCount = gsList.strokes.size();
        if (strokeCount < 0) {
            return false;
        }

        HzGestureEngine.getInstance();
        // setStrokes is called statically, while recognize and result are used through the
        // instance. The result field is read only after recognize returns true.
        HzGestureEngine.setStrokes(gsList);
        boolean ret = HzGestureEngine.getInstance().recognize();

        if (ret) {
            int nRecogizeResult = HzGestureEngine.getInstance().result;
            ArrayList<GraphicStroke> gStrokeList = gsList.strokes;
            GraphicStroke stroke;
            // With zero strokes this geometry pass is skipped and every anchor stays at (-1, -1),
            // but the mapped type is still reported. Otherwise the pass matches the library path,
            // reading at most each stroke's pointCount points.
            if (strokeCount > 0) {
                float sumX = 0.0f;
                float sumY = 0.0f;
                int count = 0;

                for (int i = 0; i < strokeCount; ++i) {
                    stroke = gStrokeList.get(i);
                    int pointCount = stroke.pointCount;

                    for (int j = 0; j < pointCount; ++j) {
                        if (i == 0 && j == 0) {
                            startPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            leftPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            topPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            rightPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            bottomPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        } else if (i == strokeCount - 1 && j == pointCount - 1) {
                            endPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (leftPoint.x > gStrokeList.get(i).points.get(j).x) {
                            leftPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (topPoint.y > gStrokeList.get(i).points.get(j).y) {
                            topPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (rightPoint.x < gStrokeList.get(i).points.get(j).x) {
                            rightPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (bottomPoint.y < gStrokeList.get(i).points.get(j).y) {
                            bottomPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        sumX += gStrokeList.get(i).points.get(j).x;
                        sumY += gStrokeList.get(i).points.get(j).y;
                        count++;
                    }
                }

                if (count > 0) {
                    centerPoint.set(sumX / (float) count, sumY / (float) count);
                }
            }

            // Engine codes map to gesture types here. Several codes map to GESTURE_UNKNOWN
            // explicitly, and any code outside 0 to 24, negative ones included, falls to the final
            // else.
            if (nRecogizeResult == 0) {
                gt = GestureType.GESTURE_SPACE;
                gesturePoints.add(bottomPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 1 || nRecogizeResult == 2) {
                gt = GestureType.GESTURE_UNKNOWN;

            } else if (nRecogizeResult == 3) {
                gt = GestureType.GESTURE_LINEFEED;
                gesturePoints.add(centerPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 4) {
                gt = GestureType.GESTURE_LINESPACE_LEFT;
                gesturePoints.add(rightPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 5) {
                gt = GestureType.GESTURE_LINESPACE_RIGHT;
                gesturePoints.add(leftPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 6 || nRecogizeResult == 7) {
                gt = GestureType.GESTURE_UNKNOWN;

            } else if (nRecogizeResult == 8) {
                gt = GestureType.GESTURE_DELETE;
                gesturePoints.add(startPoint);
                gestureCount = 1;
            } else if (nRecogizeResult == 9) {
                // Chars delete carries the horizontal extent as two anchors: the leftmost point,
                // then the rightmost point.
                gt = GestureType.GESTURE_CHARS_DELETE;
                gesturePoints.add(leftPoint);
                gesturePoints.add(rightPoint);
                gestureCount = 2;
            } else if (nRecogizeResult == 10) {
                gt = GestureType.GESTURE_MERGE;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 11) {
                gt = GestureType.GESTURE_MERGE;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 12) {
                gt = GestureType.GESTURE_LINEMERGE_LEFT;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;
            } else if (nRecogizeResult == 13) {
                gt = GestureType.GESTURE_LINEMERGE_RIGHT;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;
            } else if (nRecogizeResult == 14
                    || nRecogizeResult == 15
                    || nRecogizeResult == 16
                    || nRecogizeResult == 17
                    || nRecogizeResult == 18) {
                gt = GestureType.GESTURE_UNKNOWN;
            } else if (nRecogizeResult == 19) {
                // The anchor order here is end, then start, which reverses the order of the other
                // two-point results.
                gt = GestureType.GESTURE_SAM_CHARS_DELETE;
                gesturePoints.add(endPoint);
                gesturePoints.add(startPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 20) {
                gt = GestureType.GESTURE_DELETE;
                gesturePoints.add(startPoint);
                gestureCount = 1;
            } else if (nRecogizeResult == 21) {
                gt = GestureType.GESTURE_SAM_SPACE_H;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 22) {
                gt = GestureType.GESTURE_SAM_SPACE_V;
                gesturePoints.add(centerPoint);
                gestureCount = 1;
            } else if (nRecogizeResult == 23) {
                gt = GestureType.GESTURE_MERGE;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;
            } else if (nRecogizeResult == 24) {
                gt = GestureType.GESTURE_SAM_LINEFEED;
                gesturePoints.add(startPoint);
                gestureCount = 1;
            } else {
                gt = GestureType.GESTURE_UNKNOWN;
            }

            if (listener != null) {
                listener.onGestureRecognized(" " + gt, null, gt, startPoint, endPoint, gestureCount, gesturePoints);
            }
        }

        clearBuffers();

        // This value reports whether the engine produced a result, not whether a known gesture was
        // found, so true can come with GESTURE_UNKNOWN.
        return ret;
    }

    /**
     * Follows the same flow as recognizeWithHz against SinoGestureEngine. Before the shared
     * mapping it adds a point-count guard and applies an error cut-off to the best candidate
     * inline.
     */
    public boolean recognizeWithSinoEngine()
    {
        GestureType gt = GestureType.GESTURE_UNKNOWN;

        PointF startPoint = new PointF(-1.0f, -1.0f);
        PointF endPoint = new PointF(-1.0f, -1.0f);
        PointF leftPoint = new PointF(-1.0f, -1.0f);
        PointF topPoint = new PointF(-1.0f, -1.0f);
        PointF rightPoint = new PointF(-1.0f, -1.0f);
        PointF bottomPoint = new PointF(-1.0f, -1.0f);
        PointF centerPoint = new PointF(-1.0f, -1.0f);
        ArrayList<PointF> gesturePoints = new ArrayList<PointF>();
        int gestureCount = 0;

        if (!sinoEngineReady) {
            return false;
        }

        GraphicStrokeList gsList = new GraphicStrokeList(graphicPoints, 0, 0);

        int strokeCount = gsList.strokes.size();
        if (strokeCount < 0) {
            return false;
        }
        // strokes with more than 2000 points are rejected
        for (int i = 0; i < strokeCount; i++) {
            if (gsList.strokes.get(i).pointCount > 2000) {
                // This rejection clears the buffers before returning, unlike the not-ready exit
                // above, so the oversized input is discarded.
                clearBuffers();
                return false;
            }
        }

        SinoGestureEngine.getInstance().setStrokes(gsList);
        SinoGestureEngine engine = SinoGestureEngine.getInstance();
        boolean ret;
        // A null recognizer, or a recognize count of 0 or less, counts as failure. Otherwise
        // candidate 0 is taken as the best match.
        if (engine.recognizer != null && engine.recognizer.recognize(engine.ink, engine.candidates) > 0) {
            int candidateCode = engine.candidates.getCandidateCode(0);
            // a best candidate with an error above 500 counts as no match
            engine.result = SinoGestureEngine.mapCode(engine.candidates.getCandidateError(0) > 500.0F ? -1 : candidateCode);
            // The engine's ink is reset on both branches, whatever the outcome.
            engine.ink.reset();
            ret = true;
        } else {
            engine.ink.reset();
            ret = false;
        }

        if (ret) {
            int nRecogizeResult = SinoGestureEngine.getInstance().result;
            ArrayList<GraphicStroke> gStrokeList = gsList.strokes;
            GraphicStroke stroke;
            // As in the Hz path, zero strokes leave every anchor at (-1, -1) while the mapped type
            // is still reported.
            if (strokeCount > 0) {
                float sumX = 0.0f;
                float sumY = 0.0f;
                int count = 0;

                for (int i = 0; i < strokeCount; ++i) {
                    stroke = gStrokeList.get(i);
                    int pointCount = stroke.pointCount;

                    for (int j = 0; j < pointCount; ++j) {
                        if (i == 0 && j == 0) {
                            startPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            leftPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            topPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            rightPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                            bottomPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        } else if (i == strokeCount - 1 && j == pointCount - 1) {
                            endPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (leftPoint.x > gStrokeList.get(i).points.get(j).x) {
                            leftPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (topPoint.y > gStrokeList.get(i).points.get(j).y) {
                            topPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (rightPoint.x < gStrokeList.get(i).points.get(j).x) {
                            rightPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        if (bottomPoint.y < gStrokeList.get(i).points.get(j).y) {
                            bottomPoint.set(gStrokeList.get(i).points.get(j).x, gStrokeList.get(i).points.get(j).y);
                        }

                        sumX += gStrokeList.get(i).points.get(j).x;
                        sumY += gStrokeList.get(i).points.get(j).y;
                        count++;
                    }
                }

                if (count > 0) {
                    centerPoint.set(sumX / (float) count, sumY / (float) count);
                }
            }

            // This table repeats the Hz mapping code for code, so both engines report the same
            // gesture and anchors for the same result value; a change to one table would split
            // them apart.
            if (nRecogizeResult == 0) {
                gt = GestureType.GESTURE_SPACE;
                gesturePoints.add(bottomPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 1 || nRecogizeResult == 2) {
                gt = GestureType.GESTURE_UNKNOWN;

            } else if (nRecogizeResult == 3) {
                gt = GestureType.GESTURE_LINEFEED;
                gesturePoints.add(centerPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 4) {
                gt = GestureType.GESTURE_LINESPACE_LEFT;
                gesturePoints.add(rightPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 5) {
                gt = GestureType.GESTURE_LINESPACE_RIGHT;
                gesturePoints.add(leftPoint);
                gestureCount = 1;

            } else if (nRecogizeResult == 6 || nRecogizeResult == 7) {
                gt = GestureType.GESTURE_UNKNOWN;

            } else if (nRecogizeResult == 8) {
                gt = GestureType.GESTURE_DELETE;
                gesturePoints.add(startPoint);
                gestureCount = 1;
            } else if (nRecogizeResult == 9) {
                // Chars delete carries the leftmost point, then the rightmost point, with
                // gestureCount 2.
                gt = GestureType.GESTURE_CHARS_DELETE;
                gesturePoints.add(leftPoint);
                gesturePoints.add(rightPoint);


                gestureCount = 2;
            } else if (nRecogizeResult == 10) {
                gt = GestureType.GESTURE_MERGE;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 11) {
                gt = GestureType.GESTURE_MERGE;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 12) {
                gt = GestureType.GESTURE_LINEMERGE_LEFT;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;
            } else if (nRecogizeResult == 13) {
                gt = GestureType.GESTURE_LINEMERGE_RIGHT;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;
            } else if (nRecogizeResult == 14
                    || nRecogizeResult == 15
                    || nRecogizeResult == 16
                    || nRecogizeResult == 17
                    || nRecogizeResult == 18) {
                gt = GestureType.GESTURE_UNKNOWN;
            } else if (nRecogizeResult == 19) {
                // The order is end, then start, as in the Hz path.
                gt = GestureType.GESTURE_SAM_CHARS_DELETE;
                gesturePoints.add(endPoint);
                gesturePoints.add(startPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 20) {
                gt = GestureType.GESTURE_DELETE;
                gesturePoints.add(startPoint);
                gestureCount = 1;
            } else if (nRecogizeResult == 21) {
                gt = GestureType.GESTURE_SAM_SPACE_H;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;

            } else if (nRecogizeResult == 22) {
                gt = GestureType.GESTURE_SAM_SPACE_V;
                gesturePoints.add(centerPoint);
                gestureCount = 1;
            } else if (nRecogizeResult == 23) {
                gt = GestureType.GESTURE_MERGE;
                gesturePoints.add(startPoint);
                gesturePoints.add(endPoint);
                gestureCount = 2;
            } else if (nRecogizeResult == 24) {
                gt = GestureType.GESTURE_SAM_LINEFEED;
                gesturePoints.add(startPoint);
                gestureCount = 1;
            } else {
                gt = GestureType.GESTURE_UNKNOWN;
            }

            if (listener != null) {
                listener.onGestureRecognized(" " + gt, null, gt, startPoint, endPoint, gestureCount, gesturePoints);
            }
        }

        clearBuffers();

        // True only means the engine returned at least one candidate; the candidate may still have
        // mapped to GESTURE_UNKNOWN.
        return ret;
    }

    /**
     * Empties only the buffers of the current mode, and a mode other than 0, 1 or 2 clears
     * nothing. Callers may also invoke it directly to drop collected input without recognizing it.
     */
    public final void clearBuffers() {
        if (mode == 0) {
            points.clear();
            strokes.clear();
            gestureGroups.clear();
        } else if (mode == 1) {
            graphicBuffer.clear();
            graphicPoints.clear();
        } else if (mode == 2) {
            graphicBuffer.clear();
            graphicPoints.clear();
        }
    }

    /**
     * Returns 0 when the raw gestures resource loads. It returns -1 when load() reports failure or
     * any exception is thrown; the exception is only printed, not rethrown.
     */
    private int loadGestureLibrary(Context context) {
        int ret = -1;
        try {
            gestureLibrary = GestureLibraries.fromRawResource(context, R.raw.gestures);
            if (gestureLibrary.load()) {
                ret = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A single callback shared by all three recognize paths. In every path gestureCount equals the
     * number of entries in gesturePoints, and strings is passed as null.
     */
    public interface GestureListener {
        void onGestureRecognized(String gestureName, List<String> strings, GestureType gestureType, PointF startPoint, PointF endPoint, int gestureCount, ArrayList<PointF> gesturePoints);
    }
}
