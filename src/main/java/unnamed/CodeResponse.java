package unnamed;

import java.io.Serializable;

/**
 * A back-end answer that carries only a result code (1 means accepted).
 */
public class CodeResponse implements Serializable {
    private Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
