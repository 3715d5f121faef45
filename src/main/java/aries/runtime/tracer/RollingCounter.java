package aries.runtime.tracer;

/**
 * 실시간 평균값등을 계산하기 위한 필요한 정보를 제공한다. 예를 들어 지난 x초의 평균 parameter
 *
 */
public final class RollingCounter {
    private static final int SLOT_COUNT = 60;
    private long lastSecond;
    private int currentIndex;
    private final int[] hitCounts = new int[SLOT_COUNT];
    private final int[] sampleCounts = new int[SLOT_COUNT];
    private final long[] totalValues = new long[SLOT_COUNT];
    private static RollingCounter INSTANCE = null;

    private RollingCounter() {
        lastSecond = System.currentTimeMillis() / 1000L;
        currentIndex = (int) (lastSecond % SLOT_COUNT);
    }

    public synchronized static RollingCounter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RollingCounter();
        }
        return INSTANCE;
    }

    /**
     * 경과한 시간에 따라 hits 배열의 위치가 변경된다.<br>
     * 시간이 지나지 않았다면 리턴되는 결과는 동일하다.<br>
     * 초가 바뀌었다면 입력된 경과시간에 따라서 작업이 이루어진다.<br>
     *
     * @return 변경된 hits 등의 배열의 index
     */
    private int currentSlot() {
        long nowSec = System.currentTimeMillis() / 1000L;
        return advanceTo(nowSec);
    }

    /**
     * 경과한 시간에 따라 hits 배열의 위치가 변경된다.<br>
     * 시간이 지나지 않았다면 리턴되는 결과는 동일하다.<br>
     * 초가 바뀌었다면 입력된 경과시간에 따라서 작업이 이루어진다.<br>
     *
     * @return 변경된 hits 등의 배열의 index
     */
    private synchronized int advanceTo(long second) {
        if (second != lastSecond) {
            for (int i = 0; ((i < (second - lastSecond)) && (i < (SLOT_COUNT))); i++) {
                currentIndex = (currentIndex + 1) > (SLOT_COUNT - 1) ? 0 : currentIndex + 1;
                hitCounts[currentIndex] = 0;
                sampleCounts[currentIndex] = 0;
                totalValues[currentIndex] = 0L;
            }
            lastSecond = second;
            currentIndex = (int) (lastSecond % SLOT_COUNT);
        }
        return currentIndex;
    }

    public final void recordHit() {
        long nowSec = System.currentTimeMillis() / 1000L;
        int slot = advanceTo(nowSec);
        synchronized (this) {
            hitCounts[slot]++;
        }
    }

    public final void recordValue(long millis, boolean collectMethodTiming, boolean collectRemoteHypertrace) {
        final long nowSec = System.currentTimeMillis() / 1000L;
        int slot = advanceTo(nowSec);
        synchronized (this) {
            sampleCounts[slot]++;
            totalValues[slot] += millis;
        }
    }

    /**
     * 지난 number 초의 평균 elapsed 값
     *
     * @param number 지난 number 초의 elapsed 평균
     * @return elapsed 평균
     */
    public final int getAverageTime(int number) {
        int slot = currentSlot();
        int count = 0;
        long total = 0;
        int index = slot;
        if (number > (SLOT_COUNT - 1)) {
            number = SLOT_COUNT - 1;
        }
        for (int i = 0; i < number; i++) {
            count += sampleCounts[index];
            total += totalValues[index];
            index = (index - 1) < 0 ? SLOT_COUNT - 1 : index - 1;
        }
        return (int) (count == 0 ? 0 : total / count);
    }

    /**
     * 지난 seconds 초의 평균 hit 값
     *
     * @param seconds 지난 seconds 초의 hit 평균
     * @return hit 평균
     */
    public final float getHitRate(int seconds) {
        return averageOver(hitCounts, seconds, 0);
    }

    /**
     * 지난 seconds 초의 평균 sample count
     *
     * @param seconds 지난 seconds 초의 sample count 평균
     * @return sample count 평균
     */
    public final float getAverageCount(int seconds) {
        return averageOver(sampleCounts, seconds, 1);
    }

    private float averageOver(int[] counts, int seconds, int offset) {
        if (seconds < 1) {
            return 0;
        }
        int slot = currentSlot();
        int total = 0;
        int index = slot;
        if (seconds > (SLOT_COUNT - offset)) {
            seconds = SLOT_COUNT - offset;
        }
        for (int i = 0; i < seconds; i++) {
            total += counts[index];
            index = (index - 1) < 0 ? 59 : index - 1;
        }
        return (float) (((double) total) / seconds);
    }
}
