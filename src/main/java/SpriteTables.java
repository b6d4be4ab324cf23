/**
 * Holds a set of fixed-size int tables, plus one short array, as public fields that callers read
 * and write directly. The constructor allocates every table except params. Sizes are fixed at
 * construction, so any index past a table's length throws ArrayIndexOutOfBoundsException. The
 * fields are not final, so a caller may swap in arrays of other sizes.
 */
public final class SpriteTables {
  /**
   * params is null on a new instance until a caller assigns it.
   */
  public short params[];
  public int clipRects[][];
  public int hitBoxes[][];
  public int originTable[];
  public int sizeTable[];
  public int timingTable[];
  public int colorRects[][];
  public int offsetTable[];
  public int spanTable[];
  public int flagTable[];
  public int extentTable[];
  public int stepTable[];
  public int cornerTable[];
  public int anchorTable[];
  public int pivotTable[];
  /**
   * Allocated as 2 by 3 by 2, so keyframeTable[i][j][k] needs i < 2, j < 3, k < 2.
   */
  public int keyframeTable[][][];
  public int velocityTable[];
  public int accelTable[];
  public int pathTable[][];
  public int waypointTable[][];
  public int rangeTable[][];
  public int weightTable[];
  public int offsetPairs[][];
  public int phaseTable[];
  public int speedTable[];
  public int bezierTable[][];

  /**
   * Java zero-fills every allocated element, so each table reads as 0 until written.
   */
  public SpriteTables() {
    clipRects = new int[5][2];
    hitBoxes = new int[3][2];
    originTable = new int[4];
    sizeTable = new int[2];
    timingTable = new int[5];
    colorRects = new int[3][2];
    offsetTable = new int[4];
    spanTable = new int[2];
    flagTable = new int[4];
    extentTable = new int[2];
    stepTable = new int[4];
    cornerTable = new int[2];
    anchorTable = new int[2];
    pivotTable = new int[2];
    keyframeTable = new int[2][3][2];
    velocityTable = new int[2];
    accelTable = new int[2];
    pathTable = new int[3][2];
    waypointTable = new int[3][2];
    // Six rows of two, the most rows of any two-dimensional table here.
    rangeTable = new int[6][2];
    weightTable = new int[2];
    offsetPairs = new int[2][2];
    phaseTable = new int[4];
    speedTable = new int[2];
    bezierTable = new int[3][2];
  }
}
