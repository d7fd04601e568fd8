/*
 * Wraps the search service's suggestion and search endpoints behind plain Java methods. Each
 * public call builds its request and sends it through a REST service that is created lazily. That
 * service's parser turns the UTF-8 JSON body into result objects. Suggestions come back directly
 * as a sorted, de-duplicated list, while combined and per-type searches are delivered through a
 * Callback. A non-zero "code" in a reply raises an ApiError carrying the reply's message, and the
 * Type and Order enums supply the lowercase strings sent as query values.
 */
package com.bilibili.api.search;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.bilibili.HttpClientFactory;
import com.bilibili.ImageUrlUtils;
import com.bilibili.JsonConverter;
import com.bilibili.JsonUtils;
import com.bilibili.RestClient;
import com.bilibili.SearchAllResult;
import com.bilibili.SearchItem;
import com.bilibili.SearchTypeResult;
import com.bilibili.SuggestComparator;
import com.bilibili.TextUtils;
import com.bilibili.api.BiliApiService.PagedParams;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.base.parser.NetworkResponseParser;
import com.bilibili.api.base.util.ApiError;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BiliSearchApi {
	private Context context;
	
	/**
	 * Each service is built by its getter on first use and then reused for the life of this
	 * object.
	 */
	private SuggestApiService	suggestService;
	private SearchApiService	searchService;
	
	public BiliSearchApi(Context context){
		this.context = context;
	}

	/**
	 * This service differs from the search service only in its parser; the base URL and HTTP
	 * client setup are the same.
	 */
	private SuggestApiService getSuggestService() {
		if (suggestService == null) {
			suggestService = new RestClient.ApiBuilder(context)
					.baseUrl("http://api.video.example")
					.httpClient(HttpClientFactory.create(context,false))
					.parser(new SuggestResultParser())
					.build().create(
							SuggestApiService.class);
		}
		return suggestService;
	}

	private SearchApiService getSearchService() {
		if (searchService == null) {
			searchService = new RestClient.ApiBuilder(context)
					.baseUrl("http://api.video.example")
					.httpClient(HttpClientFactory.create(context,false))
					.parser(new SearchResultParser(context))
					.build().create(
							SearchApiService.class);
		}
		return searchService;
	}
	
	/* API Services definition */
	
	interface SuggestApiService {
		/**
		 * The query flags in the path are fixed, so the caller supplies only the term.
		 */
		@GET("/suggest?func=suggest&suggest_type=accurate&&main_ver=v3"
				+ "&upuser_acc_num=1&special_acc_num=1&bangumi_acc_num=1&topic_acc_num=1"
				+ "&special_num=0&bangumi_num=0&upuser_num=0&topic_num=0")
		public List<BiliSearchSuggest> suggest(@Query("term") String keyword) throws VolleyError;
		
	}
	
	/**
	 * Both methods call the same path and differ only in the callback's result type, which the
	 * parser uses to decide how to read the reply. The cache key includes the query parameters, so
	 * each distinct keyword, page and order is cached separately.
	 */
	interface SearchApiService {
		@GET("/search?main_ver=v3")
		@RequestConfig(cacheKey=Config.CacheKeyType.RelativePathWithQueryParams)
		public void all(@QueryMap SearchRequest request,
				Callback<SearchAllResult> callback);

		@GET("/search?main_ver=v3")
		@RequestConfig(cacheKey=Config.CacheKeyType.RelativePathWithQueryParams)
		public void search(@QueryMap SearchRequest request,
				Callback<SearchTypeResult> callback);

	}
	
	/**
	 * Turns a suggestion reply into a List of BiliSearchSuggest in SuggestComparator order,
	 * whatever type is requested. Every failure, including an ApiError for a non-zero code, leaves
	 * toObject wrapped in a ParseError by its final catch.
	 */
	public static class SuggestResultParser implements NetworkResponseParser {
		private static Comparator<BiliSearchSuggest> SUGGEST_ORDER = new SuggestComparator();
		
		SuggestResultParser(){
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T toObject(NetworkResponse response,
				java.lang.reflect.Type type, Map<String, String> headers)
				throws ParseError, ApiError {
			List<BiliSearchSuggest> suggests = new ArrayList<BiliSearchSuggest>();
			try {
				String body = new String(response.data, Charset.forName("UTF-8"));
				JSONObject bodyObject = (JSONObject) JsonUtils.parse(body);
				
				int code = bodyObject.getIntValue("code");
				if(code != 0){
					throw new ApiError(code, bodyObject.getString("message"));
				}
				
				// The TreeSet keeps entries in SUGGEST_ORDER and drops any entry the comparator
				// reports as equal to one already held, so duplicates across sections collapse
				// into one.
				TreeSet<BiliSearchSuggest> sortedSuggests = new TreeSet<BiliSearchSuggest>(SUGGEST_ORDER);

				// Up users, specials and bangumi are read from the optional accurate object, while
				// tags are read from the top level even when accurate is absent.
				JSONObject accurate = bodyObject.getJSONObject("accurate");
				if(accurate != null){
					addFromObject(sortedSuggests, accurate.get("upuser"), BiliSearchSuggest.Type.UPUSER);
					addFromObject(sortedSuggests, accurate.get("special"), BiliSearchSuggest.Type.SPECIAL);
					addFromObject(sortedSuggests, accurate.get("bangumi"), BiliSearchSuggest.Type.BANGUMI);
				}
				addFromObject(sortedSuggests, bodyObject.get("tag"), BiliSearchSuggest.Type.TAG);
				
				suggests.addAll(sortedSuggests);
				
				return (T) suggests;
				
			} catch (Exception e) {
				throw new ParseError(e);
			}
		}
		
		/**
		 * A section may arrive as an array or as an object keyed "0", "1" and so on. For the
		 * object form, keys 0 through size()-1 are read, so {"0":{...},"1":{...}} yields two
		 * suggestions. Any other value, including null, adds nothing.
		 */
		private void addFromObject(Set<BiliSearchSuggest> suggests, Object obj, BiliSearchSuggest.Type type){
			if(obj instanceof JSONArray){
				addFromArray(suggests, (JSONArray)obj, type);
			}else if(obj instanceof JSONObject){
				for(int i=0; i<((JSONObject)obj).size(); i++){
					addSuggest(suggests, type, ((JSONObject)obj).getJSONObject(String.valueOf(i)));
				}
			}
			
		}
		
		private void addFromArray(Set<BiliSearchSuggest> suggests,JSONArray jarr, BiliSearchSuggest.Type type){
			for(int i=0; i<jarr.size(); i++){
				addSuggest(suggests,type,jarr.getJSONObject(i));
			}
			
		}
		
		/**
		 * Null entries, such as a numeric key missing from the object form, are skipped. The type
		 * is set after bean conversion because it comes from the section, not from the JSON entry.
		 */
		private void addSuggest(Collection<BiliSearchSuggest> suggests, BiliSearchSuggest.Type type, JSONObject jobj){
			if(jobj != null){
				BiliSearchSuggest suggest = toSuggest(jobj);
				suggest.type = type;
				suggests.add(suggest);
			}
		}
		
		private BiliSearchSuggest toSuggest(JSONObject jobj){
			return JsonUtils.toBean(jobj, BiliSearchSuggest.class);
		}
	}
	
	/**
	 * Builds either a SearchAllResult or a SearchTypeResult from a search reply, depending on the
	 * requested result type. It keeps the Context so video picture URLs can be formatted.
	 */
	static class SearchResultParser implements NetworkResponseParser {
		Context context;
		public SearchResultParser(Context context){
			this.context = context;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T toObject(NetworkResponse response,
				java.lang.reflect.Type type, Map<String, String> headers)
				throws ParseError, ApiError {
			String body = new String(response.data, Charset.forName("UTF-8"));
			JSONObject jobj = (JSONObject) JsonUtils.parse(body);

			if (jobj.getIntValue("code") != 0) {
				throw new ApiError(jobj.getIntValue("code"),jobj.getString("message"));
			}

			Object result;
			
			// This check is true when the callback expects SearchAllResult or a supertype of it.
			// Each of the four sections is then parsed separately and left null when it is empty.
			if(JsonConverter.toClass(type).isAssignableFrom(SearchAllResult.class)){
				SearchAllResult searchAllResult = new SearchAllResult();
				searchAllResult.mSeid = jobj.getString("seid");
				searchAllResult.mVideos = parseSection(jobj,"video");
				searchAllResult.mSpecials = parseSection(jobj,"special");
				searchAllResult.mBangumis = parseSection(jobj,"bangumi");
				searchAllResult.mUpusers = parseSection(jobj,"upuser");
				result = searchAllResult;
			}else{
				// The search_type entry of the headers map gives the fallback item type for
				// entries that lack their own. A missing entry means UNSUPPORTED, and an unknown
				// name leaves t null, which parseItems also treats as UNSUPPORTED.
				String searchtype = headers.get("search_type");
				Type t = null;
				try{
					t = searchtype == null ? Type.UNSUPPORTED : Type.valueOf(searchtype.toUpperCase());
				}catch(IllegalArgumentException e){
					
				}
				SearchTypeResult searchTypeResult = new SearchTypeResult();
				searchTypeResult.mSeid = jobj.getString("seid"); 
				searchTypeResult.mPage = jobj.getIntValue("page"); 
				searchTypeResult.mResults = jobj.getIntValue("numResults");
				searchTypeResult.mPages = jobj.getIntValue("numPages");
				searchTypeResult.mList = parseItems(jobj.getJSONArray("result"), t);
				result = searchTypeResult;
			}
			
			return (T) result;
		}
		
		/**
		 * Reads the counts from pageinfo.<type> and the items from result.<type>. A section with
		 * no pageinfo entry, or with a numResults of zero, returns null. The section name doubles
		 * as the fallback Type, so "bangumi" becomes BANGUMI.
		 */
		private SearchTypeResult parseSection(JSONObject jsonObject, String type){
			JSONObject pageinfo = jsonObject.getJSONObject("pageinfo").getJSONObject(type);
			if(pageinfo!=null){
				int numResults = pageinfo.getIntValue("numResults"); 
				if(numResults > 0){
					SearchTypeResult searchSectionResult = new SearchTypeResult();
					// Sections in a combined reply are always recorded as page 1.
					searchSectionResult.mPage = 1; 
					searchSectionResult.mPages = pageinfo.getIntValue("pages");
					searchSectionResult.mResults = numResults;
					searchSectionResult.mList = parseItems(jsonObject.getJSONObject("result").getJSONArray(type), Type.valueOf(type.toUpperCase()));
					return searchSectionResult;
				}
			}
			return null;
		}
		
		/**
		 * Maps each JSON item to the bean class of its Type, and returns null when the array is
		 * absent. An item's own "type" wins over typeIfAbsent. An unknown type string makes
		 * valueOf throw, and the catch then marks the item UNSUPPORTED. Items whose Type has no
		 * class, such as ALL or UNSUPPORTED, are dropped, so the list can be shorter than the
		 * array.
		 */
		private List<SearchItem> parseItems(JSONArray result, Type typeIfAbsent){
			final List<SearchItem> items =result == null ? null : new ArrayList<SearchItem>(result.size());
			if(items == null)
				return items;
			
			for(int i=0;i<result.size(); i++){
				JSONObject itemObj = result.getJSONObject(i);
				Type type = Type.UNSUPPORTED;
				try{
					String typeStr = itemObj.getString("type");
					if(typeStr != null)
						type = Type.valueOf(typeStr.toUpperCase());
					else 
						type = typeIfAbsent != null ? typeIfAbsent : Type.UNSUPPORTED;
					// Before conversion, a video item's pic is formatted with this context and its
					// title is passed through TextUtils.stripHighlight.
					if(type == Type.VIDEO){
						itemObj.put("pic", ImageUrlUtils.formatUrl(context, itemObj.getString("pic")));
						itemObj.put("title", TextUtils.stripHighlight(itemObj.getString("title")));
					}
				}catch(Exception e){
					type = Type.UNSUPPORTED;
				}
				if(type.cls!=null)
					items.add(JsonUtils.toBean(itemObj, type.cls));
			}
			return items;
		}
	}
	
	/**
	 * Each item kind carries the bean class it converts to; a null cls means items of that kind
	 * are never converted. toString gives the lowercase name sent as search_type.
	 */
	public static enum Type {
		ALL(null),
		VIDEO(SearchItem.Video.class), 
		SPECIAL(SearchItem.Special.class), 
		BANGUMI(SearchItem.Bangumi.class),
		UPUSER(SearchItem.UpUser.class),
		UNSUPPORTED(null);
		
		public Class<? extends SearchItem> cls;
		Type(Class<? extends SearchItem> cls){
			this.cls = cls;
		}
		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	public static enum Order {
		DEFAULT,TOTALRANK, RANKLEVEL, SENDDATE, PUBDATE, CLICK, SCORES, STOW, DM ;

		@Override
		public String toString() {
			// DEFAULT sends an empty order value rather than leaving the parameter out.
			return this == DEFAULT ? "" :name().toLowerCase();
		}

	}
	
	/**
	 * Holds the query map for one search call on top of the paging values. The order parameter is
	 * added only when order is non-null, and tids only for VIDEO searches with a positive tid. The
	 * type must be non-null because its toString is always called.
	 */
	static class SearchRequest extends PagedParams {
		public SearchRequest(String keyword, Type type, int page,
				int pageSize, int tid, Order order, int sourceType) {
			super(page, pageSize);
			addParam("keyword", keyword);
			addParam("source_type", String.valueOf(sourceType));
			if (order != null) {
				addParam("order", order.toString());
			}
			if (type == Type.VIDEO) {
				if (tid > 0)
					addParam("tids", String.valueOf(tid));
			}
			addParam("search_type", type.toString());
		}
	}
	
	/**
	 * Returns the parsed list directly, so the call waits for the reply, and failures surface as
	 * VolleyError.
	 */
	public List<BiliSearchSuggest> suggest2(String keyword) throws VolleyError{
		return getSuggestService().suggest(keyword);
	}

	
	public void searchAll2(String keyword, Order order, int tid,int sourceType,
			Callback<SearchAllResult> callback) {
		// Passes page 1 and a page size of 0; the reply is parsed into per-section SearchAllResult
		// data instead of a single page.
		SearchRequest searchAllRequest = new SearchRequest(keyword, Type.ALL, 1, 0,
				tid, order, sourceType);
		getSearchService().all(searchAllRequest, callback);
	}

	public void search2(String keyword, Type type, int page, int pageSize,
			int tid, Order order,int sourceType, Callback<SearchTypeResult> callback) {
		// ALL and UNSUPPORTED are handled before any request is made: ALL throws, and UNSUPPORTED
		// returns without ever calling the callback.
		if (type == Type.ALL) { 
			throw new UnsupportedOperationException("use searchAll() instead"); 
		}
		if(type == Type.UNSUPPORTED) {
			/* unsupported types are silently ignored */
			return;
		}
			
		SearchRequest searchTypeRequest = new SearchRequest(keyword, type, page, pageSize,
				tid, order, sourceType);
		getSearchService().search(searchTypeRequest, callback);
	}

}
