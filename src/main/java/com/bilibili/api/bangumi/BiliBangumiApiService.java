/*
 * Declares bangumi requests: timelines, season lists by tag, the filtered index and its
 * conditions, season detail, episode sources, tags and season subscriptions. Nested parameter
 * classes build the query maps these methods take. Two JsonResponseParser subclasses edit parsed
 * responses: one rewrites cover URLs through ImageUrlUtils, and the other runs handleFields on
 * result and fills in allow_download. Subscribe and unsubscribe each exist as a callback form and
 * a blocking form on the same path.
 */
package com.bilibili.api.bangumi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.BaseRequestInterceptor;
import com.bilibili.BangumiFilterResult;
import com.bilibili.BangumiIndexResult;
import com.bilibili.BangumiModels;
import com.bilibili.EpisodeSource;
import com.bilibili.ImageUrlUtils;
import com.bilibili.JsonResponseParser;
import com.bilibili.OldTimelineResult;
import com.bilibili.RequestParams;
import com.bilibili.SeasonListResult;
import com.bilibili.SeasonListV2Result;
import com.bilibili.TagListResult;
import com.bilibili.TimelineItem;
import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.RequestInterceptor;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;

import java.util.List;
import java.util.Map;

public interface BiliBangumiApiService {
	// Rewrites cover urls in "result" or "result.list" entries for the current context
	class CoverUrlProcessor extends JsonResponseParser {
		/**
		 * Set once by the constructor and handed to ImageUrlUtils on every cover rewrite.
		 */
		Context context;

		public CoverUrlProcessor(Context context) {
			this.context = context;
		}

		@Override
		protected void processResult(JSONObject j, Map<String, String> headers) {
			// Accepts two shapes: result as an array, or result as an object holding a list array.
			// Any other shape returns with nothing changed.
			Object o = j.get("result");
			JSONArray rl = null;
			if (o instanceof JSONArray) {
				rl = (JSONArray) o;
			} else if(o instanceof JSONObject) {
				Object r = ((JSONObject) o).get("list");
				if (r instanceof JSONArray) {
					rl = (JSONArray) r;
				}
				else {
					return;
				}
			}
			else {
				return;
			}
			// Entries that are not JSON objects are skipped without error.
			for (Object i : rl) {
				if (i instanceof JSONObject) {
					// new_cover is rewritten only when it is present, so an entry without it gains
					// no new key.
					String nc = ((JSONObject) i).getString("new_cover");
					if (nc != null) {
						((JSONObject) i).put("new_cover", ImageUrlUtils.normalizeNewCover(context, nc));
					}
					// cover is normalized even when it is absent, so c may be null. The result is
					// written back only when it differs, and TextUtils.equals counts two nulls as
					// equal, so a null that stays null adds no key.
					String c = ((JSONObject) i).getString("cover");
					String nc2 = ImageUrlUtils.normalizeCover(context, c);
					if (!TextUtils.equals(c, nc2)) {
						((JSONObject) i).put("cover", nc2);
					}
				}
			}
		}
	}

	/**
	 * Runs handleFields on the result key with a null second value. It then treats allow_download
	 * as true whenever get returns null, which includes a key that is present but holds JSON null.
	 */
	class DownloadFlagProcessor extends JsonResponseParser {
		@Override
		protected void processResult(JSONObject j, Map<String, String> headers) {
			handleFields(new String[] {"result"}, new String[] {null}, j);
			// downloads are allowed unless the response says otherwise
			if(j.get("allow_download") == null) {
				j.put("allow_download", true);
			}
		}
	}

	/**
	 * Joins several tag ids with commas, so "3" and "7" give tag_id "3,7", while a single id is
	 * sent as it is. An empty tagIds array fails when tagIds[0] is read.
	 */
	class TagSeasonQueryParams extends BiliApiService.PagedParams {
		public TagSeasonQueryParams(int pn, int ps, int index_type, String... tagIds) {
			super(pn, ps);
			if (tagIds.length > 1) {
				put(new String[]{"tag_id", TextUtils.join(",", tagIds)});
			} else {
				put(new String[]{"tag_id", tagIds[0]});
			}
			// indexType is added only when it is non-zero, so passing 0 leaves the key out.
			if (index_type != 0) {
				put(new String[]{"indexType", Integer.toString(index_type)});
			}
		}

		/**
		 * this(pn, 0, tagIds) has only two ints, so it binds to the (pn, index_type, tags)
		 * constructor below with index_type 0. That constructor passes ps 0 on to the full one.
		 * TagSeasonQueryParams(2, "5") ends as pn 2, ps 0, tag_id "5" and no indexType.
		 */
		public TagSeasonQueryParams(int pn, String... tagIds) {
			this(pn, 0, tagIds);
		}

		public TagSeasonQueryParams(int pn, int index_type, String... tagIds) {
			this(pn, 0, index_type, tagIds);
		}
	}

	class TaidQueryParams extends BiliApiService.PagedParams {
		public TaidQueryParams(int pn, int ps) {
			super(pn, ps);
		}

		public TaidQueryParams(long taid, int pn, int ps) {
			super(pn, ps);
			// taid is sent only when it is positive; zero or a negative value leaves just the
			// paging.
			if(taid > 0) {
				put(new String[] { "taid", String.valueOf(taid) });
			}
		}
	}

	class TypedQueryParams extends BiliApiService.PagedParams {
		public TypedQueryParams(int pn, int ps, String tp) {
			super(pn, ps);
			put(new String[] { "type", tp });
		}
	}

	/**
	 * Always sends all twelve keys, with two defaults. An empty or null initial becomes an empty
	 * string, and ps 0 becomes page_size "20". For example, pn 1 with ps 0 sends page "1" and
	 * page_size "20".
	 */
	class BangumiIndexQueryParams extends RequestParams {
		public BangumiIndexQueryParams(int tagId, int isFinish, int area,int startYear, String initial, int updatePeriod,
																	 int indexType, int indexSort, int pn, int ps,int quarter,int version) {
			super(15);
			put(new String[] {
					"tag_id", String.valueOf(tagId),
					"is_finish", String.valueOf(isFinish),
					"area", String.valueOf(area),
					"start_year", String.valueOf(startYear),
					"initial", TextUtils.isEmpty(initial) ? "" : initial,
					"update_period", String.valueOf(updatePeriod),
					"index_type", String.valueOf(indexType),
					"index_sort", String.valueOf(indexSort),
					"page", String.valueOf(pn),
					"page_size", ps == 0 ? "20" : String.valueOf(ps),
					"quarter",String.valueOf(quarter),
					"version",String.valueOf(version)
			});
		}
	}

	class SeasonQueryParams extends RequestParams {
		/**
		 * Each factory sets type plus one id key through a single put call, with the arguments
		 * listed as key, value pairs.
		 */
		public static SeasonQueryParams ofBangumi(String id) {
			SeasonQueryParams params = new SeasonQueryParams();
			params.put("type", "bangumi", "season_id", id);
			return params;
		}

		public static SeasonQueryParams ofAv(int aid) {
			SeasonQueryParams params = new SeasonQueryParams();
			params.put("type", "av", "av_id", String.valueOf(aid));
			return params;
		}

		public static SeasonQueryParams ofSp(String spId, String sid) {
			SeasonQueryParams params = new SeasonQueryParams();
			params.put("type", "sp", "sp_id", spId);
			// sid is added only when it is non-empty; a null or empty sid leaves just type and
			// sp_id.
			if(!TextUtils.isEmpty(sid)) {
				params.put(new String[] { "sid", sid });
			}
			return params;
		}
	}

	/**
	 * Only forwards to the base intercept and adds no behaviour of its own.
	 */
	@Deprecated
	class DeprecatedRequestInterceptor extends BaseRequestInterceptor {
        @Override
        public void intercept(RequestInterceptor.RequestFacade request) {
            super.intercept(request);
        }
    }

	@RequestConfig(cacheKey = Config.CacheKeyType.RelativePath)
	@GET("/api/timeline_v2")
	void getOldTimeLineList(Callback<OldTimelineResult> callback);

	@RequestConfig(expires = 0)
	@GET("/api/season_group.json")
	void getSeasonList(Callback<List<BangumiModels.SeasonItem>> callback);

	@RequestConfig(expires = 0)
	@GET("/api/serializing_season")
	void getserializingSeason(Callback<List<BangumiModels.SerializingSeasonItem>> callback);

	@RequestConfig(expires = 0)
	@GET("/api/timeline_v4")
	void getTimeline(@Query("area_id") String id, @Query("see_mine") int seeMine, Callback<List<TimelineItem>> callback);

	/**
	 * The requests marked responseCacheIfNoConn, starting here, use the path-with-query cache key
	 * type. listSource uses the same key type without that flag.
	 */
	@RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, responseCacheIfNoConn = true)
	@GET("/api/bangumi_index")
	void indexs(@QueryMap BangumiIndexQueryParams params, Callback<BangumiIndexResult> callback);

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, responseCacheIfNoConn = true)
    @GET("/api/bangumi_index_cond")
    void filter(@Query("type") String seasonType, Callback<BangumiFilterResult> callback);

	@RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, responseCacheIfNoConn = true)
	@GET("/api/get_season_by_tag")
	void listSeason(@QueryMap TagSeasonQueryParams params, Callback<SeasonListResult> callback);

	@RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, responseCacheIfNoConn = true)
	@GET("/api/get_season_by_tag_v2")
	void listSeasonv2(@QueryMap TagSeasonQueryParams params, Callback<SeasonListV2Result> callback);

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, responseCacheIfNoConn = true)
    @GET("/api/season_v3")
    void season(@QueryMap SeasonQueryParams params, Callback<BiliBangumiSeasonDetail> callback);

	/**
	 * Blocking call that returns the EpisodeSource directly and throws VolleyError instead of
	 * using a callback.
	 */
	@RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams)
	@GET("/api/get_source")
	EpisodeSource listSource(@Query("episode_id") String epId) throws VolleyError;

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, responseCacheIfNoConn = true)
	@GET("/api/tags")
	void tags(@QueryMap BiliApiService.PagedParams pager, Callback<TagListResult> callback);

	@RequestConfig(expires = 0)
	@GET("/api/concern_season")
	void subscribe(@Query("season_id") String seasonId, Callback<Void> callback);

	@RequestConfig(expires = 0)
	@GET("/api/unconcern_season")
	void unsubscribe(@Query("season_id") String seasonId, Callback<Void> callback);

	@RequestConfig(expires = 0)
	@GET("/api/get_concerned_season")
	void subscriptions(@QueryMap BiliApiService.PagedParams pager, Callback<SeasonListResult> callback);

	@RequestConfig(expires = 0)
	@GET("/api/my_follows")
	void myFollows(@QueryMap BiliApiService.UserPageParams pager, Callback<SeasonListResult> callback);

	@RequestConfig(expires = 0)
	@GET("/api/user_season_status")
	void isSubscribed(@Query("season_id") String seasonId, Callback<JSONObject> callback);

 	/**
 	 * Blocking forms of unsubscribe and subscribe on the same paths as the callback forms above,
 	 * returning the raw JSONObject.
 	 */
 	@RequestConfig(expires = 0)
	@GET("/api/unconcern_season")
	JSONObject unsubscribe(@Query("season_id") String seasonId) throws VolleyError;

	@RequestConfig(expires = 0)
	@GET("/api/concern_season")
	JSONObject subscribe(@Query("season_id") String seasonId) throws VolleyError;
}
