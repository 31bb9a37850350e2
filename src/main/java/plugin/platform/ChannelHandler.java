/*
 * Backs several Flutter-style platform features with one class whose `kind` field picks the
 * behaviour. The untyped `first` and `second` slots hold the state for that kind. Constructors
 * register method channels (platform, platform views, text input, localization, process text) or
 * fill the slots for keystore key wrapping, media parsing, codec creation, byte encoding and font
 * callbacks. Static helpers decode JSON arguments from the platform channel into Android
 * orientation flags, overlay lists, UI modes and chrome styles. Each instance method casts `first`
 * and `second` to the types its kind stores, so a method called on an instance built for another
 * kind fails with a `ClassCastException`.
 */
package plugin.platform;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.datastore.preferences.protobuf.Brightness;

import callbacks.ChannelCallbackHolder;

import channel.BasicMessageChannelImpl;
import channel.JsonMethodCodec;
import channel.MessageCodec;
import channel.MessageHandler;
import channel.MethodCallCodec;
import channel.MethodCallHandler;
import channel.MethodChannelImpl;
import channel.StandardMethodCodec;

import channels.BasicChannelHolder;
import channels.ChannelHolder;

import codec.AsyncCodecCallback;
import codec.CodecAdapter;
import codec.CodecCallback;
import codec.CodecRequest;

import config.ConfigSource;

import crypto.KeyCipher;

import datasource.DataSourceOptions;

import device.AndroidVersion;

import embedding.ConfigGeneration;
import embedding.PlatformHandler;
import embedding.SystemUiOverlay;
import embedding.SystemUiStyle;

import enums.EnumValues;

import executors.TypefaceExecutor;

import format.FormatUtils;
import format.MediaFormatInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import keyboard.KeyResponder;
import keyboard.KeyboardState;
import keyboard.Responder;

import manifest.MediaSourceResult;

import media.CodecSource;
import media.CodecWrapper;

import messenger.BinaryMessengerHolder;
import messenger.BinaryReply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugins.MethodResultHandler;
import plugins.SecureStorageOptions;

import source.ExtractorContext;
import source.ExtractorOptions;
import source.MediaSourceFactory;

import tasks.TypefaceRunnable;

import typeface.TypefaceCallback;
import typeface.TypefaceResult;

import util.HandlerThreadSupplier;
import util.Logs;

public final class ChannelHandler implements KeyCipher, MediaSourceFactory, MethodCallHandler, MessageCodec, CodecAdapter, MessageHandler, CodecSource {
    public static KeyboardState keyboardState;
    // Selects which of the merged behaviours this instance provides.
    public final int kind;
    /**
     * Meaning depends on `kind`. For kind 1, `first` is the keystore alias and `second` the
     * `Context`. For kind 0 they are the byte buffer and the `DataOutputStream` over it. When an
     * instance is passed as a method call, `first` is read as the method name and `second` holds
     * the arguments.
     */
    public Object first;
    public Object second;

    /**
     * Registers one method channel on `messenger` and keeps it in `first`; `kind` picks the
     * channel name, codec and callback holder. Kinds 6 and 11 use the JSON codec, kinds 7 and 8
     * the standard codec.
     */
    public ChannelHandler(BinaryMessengerHolder messenger, int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                {
                    ChannelCallbackHolder handler = new ChannelCallbackHolder(21, this);
                    MethodChannelImpl platformChannel = new MethodChannelImpl(messenger, "flutter/platform", JsonMethodCodec.INSTANCE);
                    this.first = platformChannel;
                    platformChannel.setMethodCallHandler(handler);
                    return;
                }
            case 7:
                {
                    ChannelCallbackHolder handler = new ChannelCallbackHolder(23, this);
                    MethodChannelImpl platformViewsChannel = new MethodChannelImpl(messenger, "flutter/platform_views_2", StandardMethodCodec.INSTANCE);
                    this.first = platformViewsChannel;
                    platformViewsChannel.setMethodCallHandler(handler);
                    return;
                }
            case 8:
                {
                    ChannelCallbackHolder handler = new ChannelCallbackHolder(22, this);
                    MethodChannelImpl platformViewsChannel = new MethodChannelImpl(messenger, "flutter/platform_views", StandardMethodCodec.INSTANCE);
                    this.first = platformViewsChannel;
                    platformViewsChannel.setMethodCallHandler(handler);
                    return;
                }
            case 11:
                {
                    PlatformHandler textInputHandler = new PlatformHandler(2, this);
                    MethodChannelImpl textInputChannel = new MethodChannelImpl(messenger, "flutter/textinput", JsonMethodCodec.INSTANCE);
                    this.first = textInputChannel;
                    textInputChannel.setMethodCallHandler(textInputHandler);
                    return;
                }
            // Any kind other than 6, 7, 8 or 11 lands here, so the stored `kind` can be any such
            // value while the instance serves the localization channel.
            default:
                {
                    ChannelCallbackHolder handler = new ChannelCallbackHolder(18, this);
                    MethodChannelImpl localizationChannel = new MethodChannelImpl(messenger, "flutter/localization", JsonMethodCodec.INSTANCE);
                    this.first = localizationChannel;
                    localizationChannel.setMethodCallHandler(handler);
                    return;
                }
        }
    }

    /**
     * Turns a JSON array of `DeviceOrientation` names into one `ActivityInfo` orientation. Enum
     * ordinal 0 sets bit 1, ordinal 1 bit 4, ordinal 2 bit 2 and ordinal 3 bit 8. Repeated names
     * OR the same bit, so duplicates change nothing. An unknown name ends in
     * `NoSuchFieldException`, and a non-string entry in `JSONException`.
     */
    public static int decodeOrientations(ChannelHandler handler, JSONArray array) {
        try {
            int index = 0;
            int mask = 0;
            int firstMask = 0;
            outer: while (index < array.length()) {
                String string = array.getString(index);
                for (int value : EnumValues.values(4)) {
                    String name;
                    if (value != 1) {
                        if (value != 2) {
                            if (value != 3) {
                                if (value != 4) {
                                    throw null;
                                }
                                name = "DeviceOrientation.landscapeRight";
                            } else {
                                name = "DeviceOrientation.landscapeLeft";
                            }
                        } else {
                            name = "DeviceOrientation.portraitDown";
                        }
                    } else {
                        name = "DeviceOrientation.portraitUp";
                    }
                    if (name.equals(string)) {
                        int ordinal = EnumValues.ordinal(value);
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    if (ordinal == 3) {
                                        mask |= 8;
                                    }
                                } else {
                                    mask |= 2;
                                }
                            } else {
                                mask |= 4;
                            }
                        } else {
                            mask |= 1;
                        }
                        // Set once, after the first recognised entry, so it holds just that
                        // entry's bit. Mixed masks later use it to pick a direction.
                        if (firstMask == 0) {
                            firstMask = mask;
                        }
                        index++;
                        continue outer;
                    }
                }
                // Reached only when no name matches. The catch below rethrows it unchecked.
                throw new NoSuchFieldException("No such DeviceOrientation: " + string);
            }
            // Single bits and some pairs map directly.
            if (mask != 0) {
                switch (mask) {
                    case 2:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case 3:
                    case 6:
                    case 7:
                    case 9:
                    case 12:
                    case 13:
                    case 14:
                        // For the listed mixed masks, the first entry decides. Anything else
                        // falls back to portrait.
                        if (firstMask != 2) {
                            if (firstMask != 4) {
                                if (firstMask != 8) {
                                    break;
                                }
                                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            }
                            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        }
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case 4:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    case 5:
                        return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                    case 8:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    case 10:
                        return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                    case 11:
                        return ActivityInfo.SCREEN_ORIENTATION_USER;
                    case 15:
                        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
                    default:
                        break;
                }
                // Mask 1 (only the ordinal-0 orientation) and every mask that breaks out of the
                // switch end here.
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            // Only an empty array leaves the mask at zero.
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Maps each string to the overlay whose `encodedName` equals it. Ordinal 0 appends
     * `TOP_OVERLAYS`, ordinal 1 appends `BOTTOM_OVERLAYS`, and a match with any other ordinal
     * appends nothing. Duplicates are appended again, and an empty array yields an empty list.
     */
    public static ArrayList decodeOverlays(ChannelHandler handler, JSONArray array) throws NoSuchFieldException, JSONException {
        ArrayList list = new ArrayList<>();
        int index = 0;
        outer: while (index < array.length()) {
            String string = array.getString(index);
            for (SystemUiOverlay overlay : SystemUiOverlay.values()) {
                if (overlay.encodedName.equals(string)) {
                    int ordinal = overlay.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            list.add(SystemUiOverlay.BOTTOM_OVERLAYS);
                        }
                    } else {
                        list.add(SystemUiOverlay.TOP_OVERLAYS);
                    }
                    index++;
                    continue outer;
                }
            }
            throw new NoSuchFieldException("No such SystemUiOverlay: " + string);
        }
        return list;
    }

    /**
     * Returns 1 to 4 for the matched name's ordinal 0, 1, 2 or anything else. For example, a name
     * whose ordinal is 2 returns 3. An unmatched name throws `NoSuchFieldException`, rethrown
     * unchecked.
     */
    public static int decodeSystemUiMode(ChannelHandler handler, String encodedName) {
        try {
            for (int value : EnumValues.values(4)) {
                String name;
                if (value != 1) {
                    if (value != 2) {
                        if (value != 3) {
                            if (value != 4) {
                                throw null;
                            }
                            name = "SystemUiMode.edgeToEdge";
                        } else {
                            name = "SystemUiMode.immersiveSticky";
                        }
                    } else {
                        name = "SystemUiMode.immersive";
                    }
                } else {
                    name = "SystemUiMode.leanBack";
                }
                if (name.equals(encodedName)) {
                    int ordinal = EnumValues.ordinal(value);
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                return 4;
                            }
                            return 3;
                        }
                        return 2;
                    }
                    return 1;
                }
            }
            throw new NoSuchFieldException("No such SystemUiMode: " + encodedName);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * `JSONObject.isNull` is true for missing keys as well as JSON null, so absent colors and
     * contrast flags become null and absent brightness becomes 0. Present values of the wrong type
     * make `getInt` or `getBoolean` throw `JSONException`.
     */
    public static SystemUiStyle decodeSystemChromeStyle(ChannelHandler handler, JSONObject object) throws JSONException {
        Integer statusBarColor = !object.isNull("statusBarColor") ? Integer.valueOf(object.getInt("statusBarColor")) : null;
        int statusBarIconBrightness = !object.isNull("statusBarIconBrightness") ? Brightness.decode(object.getString("statusBarIconBrightness")) : 0;
        Boolean statusBarContrastEnforced = !object.isNull("systemStatusBarContrastEnforced")
                ? Boolean.valueOf(object.getBoolean("systemStatusBarContrastEnforced")) : null;
        Integer navigationBarColor = !object.isNull("systemNavigationBarColor")
                ? Integer.valueOf(object.getInt("systemNavigationBarColor")) : null;
        int navigationBarIconBrightness = !object.isNull("systemNavigationBarIconBrightness")
                ? Brightness.decode(object.getString("systemNavigationBarIconBrightness")) : 0;
        Integer navigationBarDividerColor = !object.isNull("systemNavigationBarDividerColor")
                ? Integer.valueOf(object.getInt("systemNavigationBarDividerColor")) : null;
        Boolean navigationBarContrastEnforced = !object.isNull("systemNavigationBarContrastEnforced")
                ? Boolean.valueOf(object.getBoolean("systemNavigationBarContrastEnforced")) : null;
        return new SystemUiStyle(statusBarColor, statusBarIconBrightness, statusBarContrastEnforced, navigationBarColor,
                navigationBarIconBrightness, navigationBarDividerColor, navigationBarContrastEnforced);
    }

    /**
     * Builds the editing-state map sent over the text channel. The five keys match the parameter
     * names, and offsets are stored boxed as given.
     */
    public static HashMap editingStateMap(String text, int selectionBase, int selectionExtent, int composingBase, int composingExtent) {
        HashMap map = new HashMap<>();
        map.put("text", text);
        map.put("selectionBase", selectionBase);
        map.put("selectionExtent", selectionExtent);
        map.put("composingBase", composingBase);
        map.put("composingExtent", composingExtent);
        return map;
    }

    @Override
    public void onMethodCall(ChannelHandler call, MethodResultHandler result) {
        ChannelHolder keyboardHolder = (ChannelHolder) ((ChannelCallbackHolder) this.second).value;
        if (keyboardHolder == null) {
            result.success((Map) this.first);
            return;
        }
        if (!((String) call.first).equals("getKeyboardState")) {
            result.notImplemented();
            return;
        }
        try {
            this.first = Collections.unmodifiableMap(((KeyResponder) ((Responder[]) keyboardHolder.data)[0]).pressedKeys);
        } catch (IllegalStateException e) {
            result.error("error", e.getMessage(), null);
        }
        result.success((Map) this.first);
    }

    @Override
    public CodecSource createParser(ExtractorContext context, ExtractorOptions options) {
        return new ChannelHandler(17, ((MediaSourceFactory) this.first).createParser(context, options), (List) this.second);
    }

    @Override
    public Object parse(Uri uri, DataSourceOptions options) throws IOException {
        MediaSourceResult loaded = (MediaSourceResult) ((CodecSource) this.first).parse(uri, options);
        List list = (List) this.second;
        return list != null && !list.isEmpty() ? loaded.copy(list) : loaded;
    }

    @Override
    public Cipher createCipher(Context context) {
        return null;
    }

    @Override
    public Key unwrapKey(byte[] bytes) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = (String) this.first;
        Key key = keyStore.getKey(alias, null);
        if (key == null) {
            throw new Exception("No key found under alias: " + alias);
        }
        if (key instanceof PrivateKey) {
            PrivateKey privateKey = (PrivateKey) key;
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround");
            // The result is an AES secret key.
            cipher.init(Cipher.UNWRAP_MODE, privateKey,
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            return cipher.unwrap(bytes, "AES", Cipher.SECRET_KEY);
        }
        Logs.fail("Not an instance of a PrivateKey");
        return null;
    }

    @Override
    public CodecSource createDefaultParser() {
        return new ChannelHandler(17, ((MediaSourceFactory) this.first).createDefaultParser(), (List) this.second);
    }

    @Override
    public void reply(Object message) {
        switch (this.kind) {
            case 10:
                {
                    ChannelHolder queueHolder = (ChannelHolder) this.second;
                    ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) queueHolder.data;
                    ConfigGeneration generation = (ConfigGeneration) this.first;
                    queue.remove(generation);
                    if (!queue.isEmpty()) {
                        Log.e("SettingsChannel", "The queue becomes empty after removing config generation " + generation.number);
                    }
                    return;
                }
            default:
                ((BinaryReply) this.first).reply(((BasicChannelHolder) ((ChannelHandler) this.second).second).codec.encodeMessage(message));
                return;
        }
    }

    @Override
    public byte[] wrapKey(SecretKeySpec secretKeySpec) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = (String) this.first;
        Certificate certificate = keyStore.getCertificate(alias);
        if (certificate == null) {
            throw new Exception("No certificate found under alias: " + alias);
        }
        PublicKey publicKey = certificate.getPublicKey();
        if (publicKey == null) {
            throw new Exception("No key found under alias: " + alias);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "AndroidKeyStoreBCWorkaround");
        cipher.init(Cipher.WRAP_MODE, publicKey,
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
        return cipher.wrap(secretKeySpec);
    }

    @Override
    public void handleMessage(ByteBuffer buffer, BinaryReply reply) {
        switch (this.kind) {
            case 14:
                {
                    BasicChannelHolder msgChannel = (BasicChannelHolder) this.second;
                    try {
                        ((BasicMessageChannelImpl) this.first).onMessage(msgChannel.codec.decodeMessage(buffer), new ChannelHandler(this, reply, 13, false));
                    } catch (RuntimeException e) {
                        Log.e("BasicMessageChannel#" + msgChannel.name, "Failed to handle message", e);
                        reply.reply(null);
                    }
                    return;
                }
            default:
                {
                    MethodChannelImpl channel = (MethodChannelImpl) this.second;
                    MethodCallCodec methodCodec = channel.codec;
                    // Decoding runs outside the try, so a malformed buffer throws to the caller
                    // instead of producing an error envelope.
                    ChannelHandler call = methodCodec.decodeMethodCall(buffer);
                    try {
                        ((MethodCallHandler) this.first).onMethodCall(call, new MethodResultHandler(2, this, reply));
                    } catch (RuntimeException e) {
                        Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e);
                        // The error envelope carries the exception message and the full stack
                        // trace as its details.
                        reply.reply(methodCodec.encodeErrorEnvelope(e.getMessage(), Log.getStackTraceString(e)));
                    }
                    return;
                }
        }
    }

    @Override
    public void deleteKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry((String) this.first);
    }

    /**
     * Reads one argument from `second`, which may be a `Map` or a `JSONObject`. Null arguments
     * give null, and `opt` gives null for a missing key. Any other argument type goes to
     * `Logs.failCast`, then null is returned.
     */
    public Object getArgument(String key) {
        Object arguments = this.second;
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return ((Map) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).opt(key);
        }
        Logs.failCast();
        return null;
    }

    @Override
    public CodecWrapper createCodec(CodecRequest request) throws IOException {
        String codecName = request.codecInfo.name;
        CodecWrapper wrapper = null;
        MediaCodec codec = null;
        try {
            Trace.beginSection("createCodec:" + codecName);
            codec = MediaCodec.createByCodecName(codecName);
            MediaFormatInfo format = request.format;
            int sdkInt = AndroidVersion.sdkInt;
            CodecCallback callback;
            int flags;
            if (sdkInt < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || sdkInt < Build.VERSION_CODES.VANILLA_ICE_CREAM && !FormatUtils.isVideoType(format.mimeType)) {
                callback = new AsyncCodecCallback(codec, ((HandlerThreadSupplier) this.second).get());
                flags = 0;
            } else {
                callback = new PlatformHandler(4, codec);
                flags = MediaCodec.CONFIGURE_FLAG_USE_CRYPTO_ASYNC;
            }
            // The wrapper's thread comes from `first`; in the kind-12 constructor that is the
            // supplier named `callbackThread`.
            wrapper = new CodecWrapper(codec, ((HandlerThreadSupplier) this.first).get(), callback);
            Trace.endSection();
            CodecWrapper.initialize(wrapper, request.mediaFormat, request.surface, request.crypto, flags);
            return wrapper;
        } catch (Exception e) {
            // On failure, whichever object exists is released: the wrapper once built, since it
            // owns the codec, otherwise the bare codec. The exception is then rethrown.
            if (wrapper == null) {
                if (codec != null) {
                    codec.release();
                }
            } else {
                wrapper.release();
            }
            throw e;
        }
    }

    /**
     * Reuses the buffer in `first` through the stream in `second`. `reset` clears the previous
     * call's bytes, and `toByteArray` returns a new array. The layout is: scheme, a 0 byte, value
     * (empty if null), a 0 byte, `durationMs` and `id` as 8-byte big-endian longs, then the raw
     * data. `writeBytes` keeps only the low byte of each char. Example: scheme "ab", null value
     * and 3 data bytes give 2+1+0+1+8+8+3 = 23 bytes.
     */
    public byte[] encodeBytes(MessageRecord value) {
        DataOutputStream out = (DataOutputStream) this.second;
        ByteArrayOutputStream output = (ByteArrayOutputStream) this.first;
        output.reset();
        try {
            out.writeBytes(value.scheme);
            out.writeByte(0);
            String text = value.value;
            out.writeBytes(text == null ? "" : text);
            out.writeByte(0);
            out.writeLong(value.durationMs);
            out.writeLong(value.id);
            out.write(value.data);
            out.flush();
            return output.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public KeyGenParameterSpec buildKeyParameterSpec(Calendar start, Calendar end) {
        String alias = (String) this.first;
        // The certificate subject is CN=alias with serial 1.
        // Digest, block mode and padding must match the cipher used in wrapKey and unwrapKey.
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateSubject(new X500Principal("CN=" + alias)).setDigests("SHA-256").setBlockModes("ECB")
                .setEncryptionPaddings("OAEPPadding").setCertificateSerialNumber(BigInteger.ONE)
                .setCertificateNotBefore(start.getTime()).setCertificateNotAfter(end.getTime()).build();
    }

    /**
     * Result code 0 posts the loaded typeface to the callback holder. Any other code posts that
     * code instead. Both run on the executor in `second`, not on the caller's thread.
     */
    public void handleFontLoad(TypefaceResult result) {
        TypefaceExecutor typefaceExecutor = (TypefaceExecutor) this.second;
        ChannelCallbackHolder callbackHolder = (ChannelCallbackHolder) this.first;
        int resultCode = result.result;
        if (resultCode == 0) {
            Typeface typeface = result.typeface;
            typefaceExecutor.execute(new TypefaceRunnable(2, callbackHolder, typeface));
            return;
        }
        typefaceExecutor.execute(new TypefaceCallback(callbackHolder, resultCode));
    }

    /**
     * Changes the process-wide JVM default locale and sets the locale on the configuration object
     * from the context's resources.
     */
    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Context context = (Context) this.second;
        Configuration conf = context.getResources().getConfiguration();
        conf.setLocale(locale);
        context.createConfigurationContext(conf);
    }

    /**
     * `second` comes before `first` in the parameter list. `handleMessage` relies on this order
     * when it builds the kind-13 reply sink.
     */
    public ChannelHandler(Object second, Object first, int kind, boolean flag) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Installs a handler into the callback holder that refers back to this instance, linking the
     * two both ways.
     */
    public ChannelHandler(ConfigSource source, ChannelCallbackHolder handler) {
        this.kind = 18;
        this.first = source;
        this.second = handler;
        handler.value = new PlatformHandler(9, this);
    }

    /**
     * Used by `onMethodCall`; the empty map answers calls that arrive before the holder has a
     * keyboard.
     */
    public ChannelHandler(ChannelCallbackHolder handler) {
        this.kind = 4;
        this.second = handler;
        this.first = new HashMap<>();
    }

    /**
     * Feeds `encodeBytes`. 512 is only the starting capacity; the buffer grows as needed.
     */
    public ChannelHandler() {
        this.kind = 0;
        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream(512);
        this.first = byteArrayOut;
        this.second = new DataOutputStream(byteArrayOut);
    }

    /**
     * The alias is the package name plus ".FlutterSecureStoragePluginKeyOAEP", plus "." and the
     * namespace when one is given. For example, package "a.b" with namespace "ns" gives
     * "a.b.FlutterSecureStoragePluginKeyOAEP.ns". A new key pair is generated only if the key or
     * its certificate is missing; an existing pair is reused.
     */
    public ChannelHandler(Context context, SecureStorageOptions options) throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        this.kind = 1;
        this.second = context;
        StringBuilder builder = new StringBuilder().append(context.getPackageName())
                .append(".FlutterSecureStoragePluginKeyOAEP");
        String namespace = options.namespace;
        String alias = builder.append(namespace != null ? ".".concat(namespace) : "").toString();
        this.first = alias;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(alias, null);
        Certificate certificate = keyStore.getCertificate(alias);
        if (key == null || certificate == null) {
            Locale currentLocale = Locale.getDefault();
            try {
                // Key generation runs under an English locale; the previous locale is restored afterwards.
                setLocale(Locale.ENGLISH);
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate is valid for 25 years from now.
                end.add(Calendar.YEAR, 25);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(buildKeyParameterSpec(start, end));
                // The pair is stored in the keystore under the alias from the spec, so the
                // returned object is not kept. `wrapKey` and `unwrapKey` later find the pair by
                // that alias.
                generator.generateKeyPair();
            } finally {
                setLocale(currentLocale);
            }
        }
    }

    /**
     * General constructor; `createParser` and `createDefaultParser` use it with kind 17.
     */
    public ChannelHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * `createCodec` reads these two suppliers: `first` for the codec wrapper and `second` for the
     * asynchronous callback.
     */
    public ChannelHandler(int index) {
        this.kind = 12;
        HandlerThreadSupplier callbackThread = new HandlerThreadSupplier(index, 3);
        HandlerThreadSupplier queueingThread = new HandlerThreadSupplier(index, 4);
        this.first = callbackThread;
        this.second = queueingThread;
    }

    /**
     * Only the package manager is kept. The process-text channel lives on through the messenger
     * registration, and its callback holder refers back to this instance.
     */
    public ChannelHandler(BinaryMessengerHolder messenger, PackageManager packageManager) {
        this.kind = 9;
        ChannelCallbackHolder handler = new ChannelCallbackHolder(24, this);
        this.first = packageManager;
        new MethodChannelImpl(messenger, "flutter/processtext", StandardMethodCodec.INSTANCE).setMethodCallHandler(handler);
    }

    // Rethrows a checked exception without declaring it.
    public static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to `T` is unchecked, so the compiler accepts any `Throwable` here. Callers
        // write `throw rethrow(x)` so their code path visibly ends; the method itself never
        // returns normally.
        throw (T) thrown;
    }
}
