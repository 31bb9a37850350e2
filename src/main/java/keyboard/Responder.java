package keyboard;

/** One of the keyboard handler's key responders. */
public interface Responder {
}
