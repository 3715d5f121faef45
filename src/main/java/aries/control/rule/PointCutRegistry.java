/*
 * Holds IPointCut objects in a HashedVector. The put and find methods key them by timing converted
 * to a String, while getPointCut passes the int straight to HashedVector.get.
 */
package aries.control.rule;

import aries.control.IPointCut;
import aries.util.HashedVector;

public class PointCutRegistry {

    private final HashedVector pointCuts = new HashedVector(57, 1.0F);

    public IPointCut getPointCut(int timing) {
        return (IPointCut)pointCuts.get(timing);
    }

    public IPointCut findPointCut(int timing) {
        return lookupPointCut(String.valueOf(timing));
    }

    public IPointCut lookupPointCut(Object key) {
        return (IPointCut)pointCuts.get(key);
    }

    public void putPointCut(int timing, IPointCut pointCut) {
        putPointCutByKey(String.valueOf(timing), pointCut);
    }

    public void putPointCutByKey(Object key, IPointCut pointCut) {
        pointCuts.put(key, pointCut);
    }

    public int size() {
        return pointCuts.size();
    }

    public boolean isEmpty() {
        return pointCuts.isEmpty();
    }

    public void refreshPointCut(int timing) {
        IPointCut pointCut = findPointCut(timing);
        if (pointCut != null) {
            pointCut.refresh();
        }
    }

    /**
     * Walks positions 0 to size-1 through getPointCut and refreshes each entry.
     */
    public void refreshAll() {
        for (int i = 0; i < pointCuts.size(); i++) {
            IPointCut pointCut = getPointCut(i);
            pointCut.refresh();
        }
    }
}
