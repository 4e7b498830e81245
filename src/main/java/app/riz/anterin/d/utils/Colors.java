/*
 * One shared array of eight int values; fields of an interface are implicitly public, static and
 * final.
 */
package app.riz.anterin.d.utils;

public interface Colors {

    int[] colors = {
            0xFFF44336,
            0xFFE91E63,
            0xFF9C27B0,
            0xFF3F51B5,
            0xFF2196F3,
            0xFF009688,
            0xFF4CAF50,
            0xFFFF9800
    };

}
