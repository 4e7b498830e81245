/*
 * Declares no fields or methods; an instance holds no data.
 */
package app.riz.anterin.d.onesignal;

public class UpdateTokenRequest {
}
