/*
 * Contract for producing a generated identifier string; implementers supply the logic.
 */
package mx.com.tortazo.utils;

public interface UtilsMapper {

    /**
     * Format and uniqueness depend entirely on the implementing class.
     */
    public String genUUID();

}
