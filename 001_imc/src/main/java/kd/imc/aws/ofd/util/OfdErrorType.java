/*
 * Two fixed OFD error kinds, each holding a Chinese message returned by getDescription.
 */
package kd.imc.aws.ofd.util;

/**
 * OFD转换错误类型
 */
public enum OfdErrorType {
    READ_ERROR("OFD文件读取失败"),
    CONVERT_ERROR("OFD文件转换失败");

    private final String description;

    OfdErrorType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
