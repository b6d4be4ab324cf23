/**
 * Holds per-level data as interface fields, which are implicitly public static final, so every
 * implementer shares the same arrays and their contents stay writable.
 */
public interface LevelTable {
    int[] scratchPair = new int[2];
    int[][] levelTable = buildLevelTable();
    int[] stageOrder = new int[]{1, 3, 2, 3, 2, 3, 1, 2, 2, 0};
    boolean[] enabledFlags = new boolean[]{true, false, false, false, true, false, true, false, true, false, true, true, false, true, false, false, false};
    int[] bonusPoints = new int[]{250, 100, 50};
    /**
     * Ten entries, matching stageOrder, bonusStages and the ten levelTable rows, so one index
     * selects across all four.
     */
    long[] timeLimits = new long[]{10000, 10000, 7000, 7000, 7000, 7000, 5000, 7000, 7000, 7000};
    int[] bonusStages = new int[]{0, 0, 1, 1, 0, 0, 1, 1, 1, 1};

    static int[][] buildLevelTable() {
        int[] armorEntry = new int[]{16, 3, 6, 0, 15, 17};
        // Rows vary from seven to nine entries, and each nine-entry row ends with a repeated
        // value.
        int[][] table = new int[][]{
            {100, 104, 105, 108, 109, 209, 306},
            {100, 101, 104, 105, 109, 206, 307},
            {100, 102, 104, 105, 111, 210, 300},
            {100, 104, 105, 107, 108, 203, 307, 312, 312},
            {100, 104, 105, 109, 103, 213, 315},
            {100, 104, 105, 108, 109, 110, 210, 301},
            {100, 104, 105, 106, 108, 203, 304, 314, 314},
            {100, 104, 105, 109, 111, 210, 302},
            {100, 104, 105, 110, 108, 200, 303, 301, 301},
            {100, 104, 105, 101, 107, 211, 312, 303, 303}
        };
        return table;
    }
}
