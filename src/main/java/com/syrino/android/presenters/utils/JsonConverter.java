/*
 * Converts app models to and from JSON with one shared Gson instance, which also writes every Uri
 * as its plain string and reads it back with Uri.parse. The map readers return an empty map rather
 * than null. The feed cache is stamped with the current user's id on write, and on read it is
 * discarded when that id no longer matches or the JSON cannot be parsed. The other readers return
 * whatever Gson produces, so malformed input makes them throw and null or empty input makes them
 * return null.
 */
package com.syrino.android.presenters.utils;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCache;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.body.ContactBody;
import com.syrino.android.models.json.body.TrackingModuleBody;
import com.syrino.android.models.json.data.ChatNotificationUnreadCountData;
import com.syrino.android.models.json.data.ErrorData;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.FeedUpdateData;
import com.syrino.android.models.json.data.MessageData;
import com.syrino.android.models.json.data.NotificationData;
import com.syrino.android.models.json.data.webui.JSConfirmDialogData;
import com.syrino.android.models.json.data.webui.JSVideoSourceData;
import com.syrino.android.models.utils.FixedSizeHashMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class JsonConverter
{
    private static final GsonBuilder sBuilder = new GsonBuilder();
    /**
     * Built once at class load and reused by every method; a Gson instance can be shared across
     * threads.
     */
    private static final Gson sGson = sBuilder
            .registerTypeHierarchyAdapter(Uri.class, new UriTypeHierarchyAdapter())
            .create();

    public static MessageData deserializeMessageData(String messageData)
    {
        return sGson.fromJson(messageData, MessageData.class);
    }

    public static String serializeStringMap(Map<Long, String> map)
    {
        return sGson.toJson(map);
    }

    public static Map<Long, String> deserializeStringMap(String map)
    {
        // The anonymous TypeToken subclass keeps the full Map<Long, String> type, which Gson needs
        // to turn the JSON object's string keys back into Long values. For example, {"5":"a"}
        // becomes 5L mapped to "a".
        Type type = new TypeToken<Map<Long, String>>()
        {
        }.getType();
        Map<Long, String> output = sGson.fromJson(map, type);
        // Gson yields null for null or empty input; callers get an empty map instead.
        if (output == null)
        {
            output = new HashMap<>();
        }
        return output;
    }

    public static String serializeBooleanMap(Map<Long, Boolean> map)
    {
        return sGson.toJson(map);
    }

    public static Map<Long, Boolean> deserializeBooleanMap(String map)
    {
        Type type = new TypeToken<Map<Long, Boolean>>()
        {
        }.getType();
        Map<Long, Boolean> output = sGson.fromJson(map, type);
        if (output == null)
        {
            output = new HashMap<>();
        }
        return output;
    }

    public static FixedSizeHashMap<Long, TrackingModuleBody> deserializeUTMMap(String map)
    {
        Type type = new TypeToken<FixedSizeHashMap<Long, TrackingModuleBody>>()
        {
        }.getType();
        FixedSizeHashMap<Long, TrackingModuleBody> output = sGson.fromJson(map, type);
        if (output == null)
        {
            // Same null-to-empty fallback, here with a newly built FixedSizeHashMap.
            output = new FixedSizeHashMap<>();
        }
        return output;
    }

    public static String serializeUTMMap(FixedSizeHashMap<Long, TrackingModuleBody> map)
    {
        return sGson.toJson(map);
    }

    public static ChatNotificationUnreadCountData deserializeNotificationUnreadCountMap(String map)
    {
        return sGson.fromJson(map, ChatNotificationUnreadCountData.class);
    }

    public static NotificationData deserializeNotificationDataMap(String map)
    {
        return sGson.fromJson(map, NotificationData.class);
    }

    /**
     * Stamps the cache with the signed-in user's id so that deserializeFeedData can reject a cache
     * written for someone else.
     */
    public static String serializeFeedData(List<FeedData> data)
    {
        return sGson.toJson(new FeedCache(User.current().getId(), data));
    }

    public static List<FeedData> deserializeFeedData(String data)
    {
        List<FeedData> feedDataList = new ArrayList<>();

        try
        {
            FeedCache feedCache = sGson.fromJson(data, FeedCache.class);

            // Example: a cache written while user 7 was signed in and read while user 9 is signed
            // in returns the empty list. A null cache, from null or empty input, does too.
            if (feedCache != null && User.current().getId() == feedCache.getUserId())
            {
                feedDataList = feedCache.getFeedData();
            }
        }
        catch (JsonIOException | JsonSyntaxException e)
        {
            // A cache Gson cannot parse is only logged at debug level and yields an empty list
            // rather than an exception.
            Timber.d("Failed parsing feed data: %s", e.toString());
        }

        return feedDataList;
    }

    public static FeedUpdateData deserializeFeedUpdateData(String data)
    {
        return sGson.fromJson(data, FeedUpdateData.class);
    }

    public static JSConfirmDialogData deserializeDialogData(String data)
    {
        return sGson.fromJson(data, JSConfirmDialogData.class);
    }

    public static JSVideoSourceData deserializeVideoSourceData(String data)
    {
        return sGson.fromJson(data, JSVideoSourceData.class);
    }

    public static String serializeDraftPost(DraftPost draftPost)
    {
        return sGson.toJson(draftPost);
    }

    public static DraftPost deserializeDraftPost(String data)
    {
        return sGson.fromJson(data, DraftPost.class);
    }

    public static String serializePhoneContacts(List<ContactBody> list)
    {
        return sGson.toJson(list);
    }

    public static ErrorData deserializeErrorMessage(String message)
    {
        return sGson.fromJson(message, ErrorData.class);
    }

    /**
     * Registered as a type hierarchy adapter because Uri is abstract and real values are
     * subclasses; an exact-type adapter for Uri.class would not match them.
     */
    public static class UriTypeHierarchyAdapter implements JsonDeserializer<Uri>, JsonSerializer<Uri>
    {
        @Override
        public Uri deserialize(final JsonElement src,
                               final Type srcType,
                               final JsonDeserializationContext context)
        {

            // The element must be a JSON primitive; getAsString throws for objects and arrays.
            return Uri.parse(src.getAsString());
        }


        @Override
        public JsonElement serialize(final Uri src,
                                     final Type srcType,
                                     final JsonSerializationContext context)
        {
            // Writes the Uri's string form, which deserialize parses back into an equal Uri.
            return new JsonPrimitive(src.toString());
        }
    }
}
