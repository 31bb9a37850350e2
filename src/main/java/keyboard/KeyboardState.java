package keyboard;

/** The keyboard's state, as ChannelHandler.keyboardState holds it. */
public interface KeyboardState {
}
