/*
 * Stand-in for the backend's Restaurant Week calls:
 * RestaurantWeek {} -> {photo, introduction, campaign_id} of the running campaign;
 * GetRestaurantUpdates {date} -> {restaurants: [...]} updated after date (live or not), each with
 * its reviewCount and averageRating;
 * GetRestaurantReviews {pg, sz, rid} -> {reviews: [...]}, the restaurant's reviews newest first, page
 * pg (from 0) of sz;
 * SubmitReview {name, email, rating 1-5, comments, rid} -> null, the review stored as the newest;
 * GetFeed {date, sz, cid} -> {campaign: {hashtag}, meta: {end}, media: [...]}, the campaign's posts
 * older than date, newest first, sz of them; meta.end is the date of the last one, the next page's
 * date. GetFeed without cid is the content area's general feed: this area's GetFeed, registered after
 * ContentCalls', hands such requests to it.
 * Seed: stubs/server/data/restaurants.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RestaurantCalls {

    private static JsonObject data;
    private static String failure;

    static void register(ApiServer s) {
        s.onReset(() -> {
            data = ApiServer.seed("restaurants");
            failure = null;
        });

        s.add("RestaurantWeek", r -> {
            check();
            JsonObject campaign = data.getAsJsonObject("campaign");
            JsonObject result = new JsonObject();
            result.add("photo", campaign.get("photo"));
            result.add("introduction", campaign.get("introduction"));
            result.add("campaign_id", campaign.get("id"));
            return result;
        });

        s.add("GetRestaurantUpdates", r -> {
            check();
            String since = r.get("date");
            JsonArray restaurants = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("restaurants")) {
                JsonObject restaurant = e.getAsJsonObject().deepCopy();
                if (since != null && restaurant.get("lastUpated").getAsString().compareTo(since) <= 0) continue;
                List<JsonObject> reviews = reviews(restaurant.get("id").getAsInt());
                double sum = 0;
                for (JsonObject review : reviews) sum += review.get("rating").getAsDouble();
                restaurant.addProperty("reviewCount", reviews.size());
                restaurant.addProperty("averageRating", reviews.isEmpty() ? 0 : sum / reviews.size());
                restaurants.add(restaurant);
            }
            JsonObject result = new JsonObject();
            result.add("restaurants", restaurants);
            return result;
        });

        s.add("GetRestaurantReviews", r -> {
            check();
            List<JsonObject> reviews = reviews(Integer.parseInt(r.need("rid")));
            int size = Integer.parseInt(r.need("sz"));
            int from = Integer.parseInt(r.need("pg")) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + size, reviews.size()); i++) page.add(reviews.get(i));
            JsonObject result = new JsonObject();
            result.add("reviews", page);
            return result;
        });

        s.add("SubmitReview", r -> {
            check();
            int rid = Integer.parseInt(r.need("rid"));
            int rating = Integer.parseInt(r.need("rating"));
            if (rating < 1 || rating > 5) throw new ApiServer.ApiError("The rating must be 1 to 5");
            if (restaurant(rid) == null) throw new ApiServer.ApiError("No such restaurant");
            JsonArray all = data.getAsJsonArray("reviews");
            long id = 1;
            for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
            JsonObject review = new JsonObject();
            review.addProperty("id", id);
            review.addProperty("restaurantId", rid);
            review.addProperty("name", r.need("name"));
            review.addProperty("email", r.need("email"));
            review.addProperty("rating", rating);
            review.addProperty("comments", r.need("comments"));
            review.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            review.addProperty("timeAgo", "just now");
            all.add(review);
            return null;
        });

        ApiServer.Call generalFeed = s.call("GetFeed");
        s.add("GetFeed", r -> {
            if (r.get("cid") == null) return generalFeed.answer(r);
            return campaignFeed(r);
        });
    }

    /** GetFeed {date, sz, cid}: the campaign's posts. */
    private static JsonObject campaignFeed(ApiServer.Request r) throws ApiServer.ApiError {
        check();
        JsonObject campaign = data.getAsJsonObject("campaign");
        if (!r.get("cid").equals(campaign.get("id").getAsString())) throw new ApiServer.ApiError("No such campaign");
        String before = r.need("date");
        int size = Integer.parseInt(r.need("sz"));
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("media")) {
            if (e.getAsJsonObject().get("date").getAsString().compareTo(before) < 0) posts.add(e.getAsJsonObject());
        }
        posts.sort(Comparator.comparing((JsonObject o) -> o.get("date").getAsString()).reversed());
        JsonArray media = new JsonArray();
        for (JsonObject post : posts.subList(0, Math.min(size, posts.size()))) media.add(post);
        JsonObject hashtag = new JsonObject();
        hashtag.add("hashtag", campaign.get("hashtag"));
        JsonObject meta = new JsonObject();
        meta.addProperty("end", media.size() == 0 ? before : posts.get(media.size() - 1).get("date").getAsString());
        JsonObject result = new JsonObject();
        result.add("campaign", hashtag);
        result.add("meta", meta);
        result.add("media", media);
        return result;
    }

    private static void check() throws ApiServer.ApiError {
        if (failure != null) throw new ApiServer.ApiError(failure);
    }

    /** The restaurant's reviews, newest first. */
    private static List<JsonObject> reviews(int rid) {
        List<JsonObject> reviews = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("reviews")) {
            if (e.getAsJsonObject().get("restaurantId").getAsInt() == rid) reviews.add(e.getAsJsonObject());
        }
        reviews.sort(Comparator.comparing((JsonObject o) -> o.get("date").getAsString()).reversed());
        return reviews;
    }

    /** For tests: the seeded restaurant, to change (e.g. its title, live and lastUpated), or null. */
    public static JsonObject restaurant(int id) {
        for (JsonElement e : data.getAsJsonArray("restaurants")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** For tests: the area's data as the calls see it (e.g. its media) until the next reset. */
    public static JsonObject data() {
        return data;
    }

    /** For tests: every call of this area answers {success: false, message} until the next reset. */
    public static void failWith(String message) {
        synchronized (ApiServer.class) {
            failure = message;
        }
    }
}
