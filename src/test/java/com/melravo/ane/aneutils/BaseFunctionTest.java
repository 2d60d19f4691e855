/*
 * Checks BaseFunction's argument readers, result builders and response codes, both through a
 * ScoreFunction subclass and directly. The readers turn null or wrongly typed FREObjects into
 * defaults (false, 0, null) instead of throwing or converting. The builders make FunctionResult
 * objects whose toString reads "(value, code, message)". Responses are told apart by instance, so
 * only Response.OK counts as success.
 */
package com.melravo.ane.aneutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseFunctionTest {

  /** A function as another extension writes one: reads its arguments, returns a result. */
  private static class ScoreFunction extends BaseFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
      // asString gives null for a non-string argument, which selects the INVALID_ARGUMENT branch;
      // for ("ann", 42) the result is "ann:42" with code 0.
      String player = asString(args[0]);
      int score = asInt(args[1]);
      if (player == null) {
        return newIntResult(score, Response.INVALID_ARGUMENT, "no player");
      }
      return newStringResult(player + ":" + score);
    }
  }

  /**
   * Built with code 0 but not the OK instance, which shows success is decided by identity, not by
   * the code.
   */
  private static class CustomResponse extends BaseFunction.Response {
    CustomResponse() {
      super(0);
    }
  }

  private final ScoreFunction function = new ScoreFunction();

  /**
   * The length is set first so the buffer has room for the bytes, which are written only between
   * acquire and release.
   */
  private static FREByteArray byteArray(byte... bytes) throws Exception {
    FREByteArray array = FREByteArray.newByteArray();
    array.setProperty("length", FREObject.newObject(bytes.length));
    array.acquire();
    array.getBytes().put(bytes);
    array.release();
    return array;
  }

  @Test
  public void callReadsArgumentsAndBuildsFunctionResult() {
    assertEquals("com.melravo.ane.aneutils.FunctionResult(\"ann:42\", 0, null)",
        function.call(null, new FREObject[] {FREObject.newObject("ann"), FREObject.newObject(42)}).toString());
    // 3 is not a string, so player is null; code 1 is INVALID_ARGUMENT, and the score 7 passes
    // through as the value.
    assertEquals("com.melravo.ane.aneutils.FunctionResult(7, 1, \"no player\")",
        function.call(null, new FREObject[] {FREObject.newObject(3), FREObject.newObject(7)}).toString());
  }

  @Test
  public void readersGiveDefaultsForNullAndWrongType() {
    assertTrue(function.asBool(FREObject.newObject(true)));
    // Wrong types give defaults, not conversions: 1 is not true, "12" is not 12, and even 2.5
    // gives 0 from asInt.
    assertFalse(function.asBool(FREObject.newObject(1)));
    assertFalse(function.asBool(null));
    assertEquals(0, function.asInt(FREObject.newObject("12")));
    assertEquals(0, function.asInt(FREObject.newObject(2.5)));
    assertEquals(2.5, function.asDouble(FREObject.newObject(2.5)), 0);
    assertEquals(0, function.asDouble(FREObject.newObject("2.5")), 0);
    assertEquals(0, function.asDouble(null), 0);
    // As a double, 9007199254740993.0 rounds to 9007199254740992, because doubles hold every
    // integer exactly only up to 2^53; asLong therefore gives one less than the literal.
    assertEquals(9007199254740993L - 1, function.asLong(FREObject.newObject(9007199254740993.0)));
    assertNull(BaseFunction.asString(FREObject.newObject(true)));
    assertNull(BaseFunction.asString(null));
  }

  @Test
  public void stringVectorKeepsLengthAndNullsNonStrings() throws Exception {
    FREArray array = FREArray.newArray(2);
    array.setObjectAt(0, FREObject.newObject("a"));
    array.setObjectAt(1, FREObject.newObject(5));

    // The length of 2 is kept, with null for the non-string element, and a non-array argument
    // gives null.
    assertEquals(Arrays.asList("a", null), function.asStringVector(array));
    assertNull(function.asStringVector(FREObject.newObject("a")));
  }

  @Test
  public void byteArraysGiveBuffersAndIntsDroppingTrailingBytes() throws Exception {
    // Ten bytes hold two whole big-endian ints, 0x00000102 and 3; asIntArray drops the two
    // trailing bytes, while the buffer keeps all ten as its limit.
    FREByteArray bytes = byteArray((byte) 0, (byte) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 3, (byte) 9, (byte) 9);

    assertArrayEquals(new int[] {0x0102, 3}, function.asIntArray(bytes));
    ByteBuffer direct = function.asByteBuffer(bytes, true);
    assertTrue(direct.isDirect());
    assertEquals(0, direct.position());
    assertEquals(10, direct.limit());
    assertEquals(0x0102, direct.getInt(0));
    ByteBuffer heap = function.asByteBuffer(bytes, false);
    assertFalse(heap.isDirect());
    // The heap buffer holds the same bytes, so the int at offset 4 is also 3.
    assertEquals(3, heap.getInt(4));
  }

  @Test
  public void emptyOrNullByteArraysGiveNull() throws Exception {
    // Empty and null inputs both give null, never an empty buffer or array.
    assertNull(function.asByteBuffer(byteArray(), false));
    assertNull(function.asIntArray(byteArray()));
    assertNull(function.asByteBuffer(null, true));
    assertNull(function.asIntArray(null));
  }

  @Test
  public void resultBuildersCarryValueCodeAndMessage() {
    assertEquals("com.melravo.ane.aneutils.FunctionResult(true, 0, null)", function.newBoolResult(true).toString());
    // Codes as printed: EXCEPTION is 3, ERROR is 4 and NULL_REFERENCE is 2.
    assertEquals("com.melravo.ane.aneutils.FunctionResult(1.5, 3, \"failed\")",
        function.newDoubleResult(1.5, BaseFunction.Response.EXCEPTION, "failed").toString());
    assertEquals("com.melravo.ane.aneutils.FunctionResult(null, 4, null)",
        function.newVoidResult(BaseFunction.Response.ERROR).toString());
    assertEquals("com.melravo.ane.aneutils.FunctionResult(null, 2, null)",
        function.newStringResult(null, BaseFunction.Response.NULL_REFERENCE).toString());
    // 4000000000 is beyond int range and comes back printed as the double 4.0E9.
    assertEquals("com.melravo.ane.aneutils.FunctionResult(4.0E9, 0, null)", function.newResult(function.newLong(4000000000L)).toString());
  }

  @Test
  public void onlyTheOkInstanceIsSuccess() {
    assertTrue(BaseFunction.Response.OK.isSuccess());
    assertTrue(BaseFunction.Response.INVALID_ARGUMENT.isFailure());
    assertTrue(new CustomResponse().isFailure());
  }

  @Test
  public void extensionContextHasNoFunctionsOfItsOwn() {
    assertTrue(new ANEExtension().createContext("any").getFunctions().isEmpty());
  }
}
