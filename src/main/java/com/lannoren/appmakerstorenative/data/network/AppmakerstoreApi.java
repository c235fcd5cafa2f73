/*
 * Declares the Retrofit 1 REST interface for the app server. Each method maps to one HTTP call
 * whose URL is built from the api-version and app-uid path segments. Gadget routes also fill the
 * numeric added-widget-id segment. Methods return the parsed response type directly, so in
 * Retrofit 1 each call is synchronous and blocks the calling thread until the reply is read.
 * Request data goes as path segments, query values, url-encoded form fields, entity bodies, Gson
 * JsonObjects or a raw TypedInput, depending on the endpoint.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.DataStore;
import com.lannoren.appmakerstorenative.data.entity.AppContent;
import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.lannoren.appmakerstorenative.data.entity.AppStatusSettings;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.entity.Captcha;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse;
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse;
import com.lannoren.appmakerstorenative.data.entity.LoginUserTokenResponse;
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel;
import com.lannoren.appmakerstorenative.data.entity.SearchItem;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartEntity;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayAddToCartResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayCartItemsResponse;
import com.lannoren.appmakerstorenative.data.entity.TakeAwayUpdateCartEntity;
import com.lannoren.appmakerstorenative.data.entity.login.LoginModel;
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel;
import com.lannoren.appmakerstorenative.data.entity.program.FormResult;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.request.CreateEmailListItemRequest;
import com.lannoren.appmakerstorenative.gadgets.booking.BookingDayJson;
import com.lannoren.appmakerstorenative.gadgets.booking.BookingFormEditorFragment;
import com.lannoren.appmakerstorenative.gadgets.forecast.ForecastItem;
import com.lannoren.appmakerstorenative.gadgets.stamp.Stamp;
import com.lannoren.appmakerstorenative.gadgets.twitter.TwitterItemResponse;
import com.google.gson.JsonObject;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

public interface AppmakerstoreApi {

    /**
     * Server root. The method paths below start with a slash and name no host, so they are
     * relative to the endpoint the REST adapter is built with.
     */
    String BASE_URL = "https://appserver.example";
    /**
     * Held as an int, while every method that fills the {api-version} segment takes a String, so
     * callers convert it first. With 2, the paths start with /native/api/v2/.
     */
    int API_VERSION = 2;

    /**
     * Fetches the app's whole content description. The app-uid value selects the app in this and
     * every other /apps/{app-uid} route below.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}.json")
    AppContent getAppContent(@Path("api-version") String apiVersion, @Path("app-uid") String appUid);

    /**
     * Same app-scoped route shape as getAppContent, returning the app's credentials document.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/credentials.json")
    AppCredentials getAppCredentials(@Path("api-version") String apiVersion, @Path("app-uid") String appUid);

    /**
     * Reads the app's status settings from its own status.json route.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/status.json")
    AppStatusSettings getAppStatusRequest(@Path("api-version") String apiVersion, @Path("app-uid") String appUid);

    /**
     * Not tied to an app: only the version is substituted into the path.
     */
    @GET("/native/api/v{api-version}/countries.json")
    DataStore.CountryResponse.CountryResponseList getCountryItems(@Path("api-version") String apiVersion);

    /**
     * Top level of the take-away catalogue. Without category_id, the two next_level limits are
     * sent as bracketed query keys, such as next_level[items_limit]=10.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/datas.json")
    DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper getTakeAwayGadgetItems(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Query("next_level[categories_limit]") int categories_limit, @Query("next_level[items_limit]") int items_limit);

    /**
     * Same URL as the overload above, plus category_id to pick one category, with the same two
     * next_level limits.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/datas.json")
    DataStore.TakeAwayGadgetItem.TakeAwayGadgetItemWrapper getTakeAwayGadgetItems(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Query("category_id") long categoryId, @Query("next_level[categories_limit]") int categories_limit, @Query("next_level[items_limit]") int items_limit);

    /**
     * Returns the end user behind the me.json route and takes no user id or token argument.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/end_users/me.json")
    DataStore.LoginUser getLoginUserItem(@Path("api-version") String apiVersion, @Path("app-uid") String appUid);

    /**
     * Coordinates are sent as strings, so their formatting (decimal separator, precision) is
     * whatever the caller produced. The locale is passed through as another query value.
     */
    @GET("/native/api/v{api-version}/forecast/ten_days.json")
    ForecastItem getForecastItem(@Path("api-version") String apiVersion, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("locale") String locale);

    /**
     * Goes through the server's Twitter proxy rather than the versioned API. The nested query keys
     * carry the Twitter path and the screen name, for example
     * twitter_api[params][screen_name]=foo.
     */
    @GET("/proxy/twitter")
    TwitterItemResponse.TwitterItemResponseList getTwitterItemResponseList(@Query("twitter_api[path]") String pathQuery, @Query("twitter_api[params][screen_name]") String screenNameQuery);

    /**
     * Requests a new captcha for an API session. Unlike most routes here, it has neither a version
     * nor an app segment.
     */
    @GET("/api_captcha/new.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Captcha getCaptcha(@Query("api_session_token") String sessionToken);

    // <<<============== TakeAway Gadget Ordering methods ==============>>>
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/items.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    TakeAwayAddToCartResponse takeAwayAddToCart(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Body TakeAwayAddToCartEntity entity);

    /**
     * Reads the current cart, with the session token sent in the query. The add and update calls
     * instead take only a body entity.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart.json")
    TakeAwayCartItemsResponse takeAwayShowCartItems(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Query("api_session_token") String sessionToken);

    /**
     * Sends the PUT body as the new cart state and returns the cart in the same shape as
     * takeAwayShowCartItems.
     */
    @PUT("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart.json")
    TakeAwayCartItemsResponse takeAwayUpdateCartItems(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Body TakeAwayUpdateCartEntity entity);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/request_invoice.json")
    ErrorResponse takeAwayRequestInvoice(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Field("api_session_token") String sessionToken);

    /**
     * Submits the order. Bracketed field names such as cart[delivery_location][city] form a nested
     * cart object in the form body. The payment solution, delivery address, city, country and
     * coordinates are all sent as strings.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/process.json")
    ErrorResponse takeAwayProcessOrder(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Field("cart[payment_solution]") String paymentSolution, @Field("api_session_token") String sessionToken, @Field("cart[delivery_location][address]") String address, @Field("cart[delivery_location][city]") String city, @Field("cart[delivery_location][country]") String country, @Field("cart[delivery_location][latitude]") String latitude, @Field("cart[delivery_location][longitude]") String longitude);

    /**
     * Confirms a cart after PayPal payment by sending the identifier together with the session
     * token as form fields.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/confirm.json")
    ErrorResponse takeAwayConfirmPaypalOrder(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Field("identifier") String identifier, @Field("api_session_token") String apiSessionToken);

    /**
     * Pays with a Stripe token. Like the other form posts in this group, the reply is parsed as
     * ErrorResponse.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/purchase/stripe.json")
    ErrorResponse takeAwayStripePurchase(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Field("stripe_token") String stripeToken, @Field("api_session_token") String apiSessionToken);

    /**
     * Removes one line from the cart. The item type and item id are both path segments, so type t
     * and id 7 give .../cart/t/7.json, and the session token travels in the query.
     */
    @DELETE("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/take_away/cart/{item-type}/{item-id}.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    ErrorResponse takeAwayRemoveItemFromCart(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("item-type") String itemType, @Path("item-id") long itemId, @Query("api_session_token") String sessionToken);
    // <<<<<<< ======================================================= >>>>>>

    @FormUrlEncoded
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/email/datas.json")
    CreateEmailListItemRequest createEmailListItem(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId,
                                                   @Field("email_data[email]") String emailData);

    /**
     * Marks the guest given by uuid as not attending the event with this id, sent form-encoded.
     */
    @FormUrlEncoded
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/events/refuse.json")
    EventsRefuseAttendResponse eventsRefusedAttend(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId,
                                                   @Field("id") long id, @Field("uuid") String uuid);

    /**
     * Looks up a guest's status for an event id and uuid. The reply is a list wrapper rather than
     * a single status.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/events/check_status.json")
    EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList eventsCheckGuestStatus(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId,
                                                                                             @Query("id") long id, @Query("uuid") String uuid);

    /**
     * Lists the attendances of the event whose id fills the eventId segment, with a uuid in the
     * query.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/events/{eventId}/attends.json")
    EventsAllAttendsResponse eventsAllAttends(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("eventId") long userId,
                                              @Query("uuid") String uuid);

    /**
     * Signs the end user in by posting the LoginModel as the body. The reply type is the token
     * response.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/end_users/signin.json")
    LoginUserTokenResponse endUserLogin(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Body LoginModel loginModel);

    /**
     * Asks for access with a JSON body. As with the cart form posts, the reply is mapped to
     * ErrorResponse.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/end_users/request_access.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    ErrorResponse requestAccess(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Body RequestAccessModel requestAccessModel);

    /**
     * Both stamp lookups hit the same URL. This one adds a session_id query value.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/items.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Stamp getStampItemsBySessionId(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId,
                                   @Query("session_id") String sessionId);

    /**
     * Same endpoint as getStampItemsBySessionId, but it sends no session_id query.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/items.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Stamp getStampItemsByToken(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId);

    /**
     * Posts to clear.json, passing gadgetId as stamp_data_id and the session id in the query. The
     * body is a prebuilt TypedInput rather than an entity object.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/clear.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Stamp.StampCreate clearStamp(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId,
                                                @Query("stamp_data_id") long gadgetId, @Query("session_id") String sessionId, @Body TypedInput params);

    /**
     * Takes the same parameters as clearStamp but posts to create.json.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/stamp/create.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Stamp.StampCreate createStamp(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId,
                                                 @Query("stamp_data_id") long gadgetId, @Query("session_id") String sessionId, @Body TypedInput params);

    /**
     * Fetches one day's booking data. Year, month and day are sent as three separate integer query
     * values.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/booking/day.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    BookingDayJson getBooking(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId,
                                             @Query("year") int year, @Query("month") int month, @Query("day") int day);

    /**
     * Declared Void, so the caller gets no payload back. The synchronous call returning without
     * throwing is the only sign of success.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/booking/datas.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Void createBooking(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Body BookingFormEditorFragment.BookingCreateJson body);

    /**
     * Links a social account. The provider fills the path, so provider p gives .../link/p.json,
     * and the SocialModel is sent as the body.
     */
    @PUT("/native/api/v{api-version}/apps/{app-uid}/end_users/authentications/link/{provider}.json")
    SocialModel linkEndUserAuthentication(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("provider") String provider, @Body SocialModel socialModel);

    /**
     * Unlinks by provider alone: a DELETE with no body.
     */
    @DELETE("/native/api/v{api-version}/apps/{app-uid}/end_users/authentications/unlink/{provider}.json")
    SocialModel unlinkEndUserAuthentication(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("provider") String provider);

    /**
     * Creates one calendar entry from the JSON body and returns a single CalendarData.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/calendar/datas.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    CalendarDataModel.CalendarData calendarCreateData(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Body CalendarDataModel bodyParams);

    /**
     * Lists entries using the two strings sent as search[start_at] and search[end_at]. Their date
     * format is whatever the caller builds.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/calendar/datas.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    CalendarDataModel.CalendarDataList calendarListData(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Query("search[start_at]") String before, @Query("search[end_at]") String after);

    /**
     * Updates the entry whose id fills calendar-data-id. Here the id is a String, unlike the long
     * widget id.
     */
    @PUT("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    CalendarDataModel.CalendarData calendarEditData(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Body CalendarDataModel bodyParams, @Path("calendar-data-id") String calendarId);

    /**
     * Deletes one entry. It returns Void, so no result object is produced.
     */
    @DELETE("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/calendar/datas/{calendar-data-id}.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Void calendarRemoveData(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("calendar-data-id") String calendarId);

    /**
     * Lists the program participations under this widget as a list wrapper.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/participations.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Participation.ParticipationsList getProgramParticipations(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId);

    /**
     * Fetches one participation by the id placed in the participation_id segment.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/participations/{participation_id}.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Participation getProgramParticipation(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("participation_id") Long participationId);

    /**
     * Saves one step's form inside a participation. Both ids are path segments, and the answers go
     * as a Gson JsonObject body.
     */
    @PUT("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/participations/{participation_id}/steps/{step_id}/save_form.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    FormResult saveProgramStep(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("participation_id") long participationId, @Path("step_id") long stepId, @Body JsonObject body);

    /**
     * Advances by program data id, not by participation id, and returns a Participation.
     */
    @PUT("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/datas/{program_data_id}/next_step.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Participation moveProgramToNextStep(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("program_data_id") long programId, @Body JsonObject body);

    /**
     * Posts a step's form results to send_form.json. It returns Void, so nothing usable comes
     * back.
     */
    @POST("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/participations/{participation_id}/steps/{step_id}/send_form.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Void sendProgramFormResultsToUser(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("participation_id") long participationId, @Path("step_id") long stepId, @Body JsonObject body);

    /**
     * App-wide search: the text goes in the q[text] query, and the results come back as a list
     * wrapper.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/datas_search.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    SearchItem.SearchItemsList getSearchItems(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Query("q[text]") String text);

    /**
     * Lists the widget's programs. getUserPrograms reads my_list.json under the same widget
     * instead.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/datas.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Program.ProgramsList getPrograms(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId);

    /**
     * Fetches one program by id, with code as an additional query value.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/datas/{program_data_id}.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Program getProgramDetails(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Path("program_data_id") long programId, @Query("code") String code);

    /**
     * Finds a program from a code alone, with no id in the path.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/datas/by_code.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Program getProgramByCode(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId, @Query("code") String code);

    /**
     * Same list shape as getPrograms, read from my_list.json.
     */
    @GET("/native/api/v{api-version}/apps/{app-uid}/gadgets/{added-widget-id}/program/datas/my_list.json")
    @Headers({"Accept: application/json", "Content-type: application/json"})
    Program.ProgramsList getUserPrograms(@Path("api-version") String apiVersion, @Path("app-uid") String appUid, @Path("added-widget-id") long addedWidgetId);

}
