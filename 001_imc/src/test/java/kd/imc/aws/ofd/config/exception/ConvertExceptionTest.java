/*
 * Checks that a ConvertException built from an error kind has that kind's description as its
 * message and returns the same kind.
 */
package kd.imc.aws.ofd.config.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.imc.aws.ofd.util.OfdErrorType;

import org.junit.jupiter.api.Test;

class ConvertExceptionTest {

    @Test
    void messageAndType() {
        ConvertException exception = new ConvertException(OfdErrorType.CONVERT_ERROR);
        assertEquals("OFD文件转换失败", exception.getMessage());
        assertEquals(OfdErrorType.CONVERT_ERROR, exception.getErrorType());
    }
}
