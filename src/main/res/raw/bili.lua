-- The user script: resolves a video page into the media resource that the player plays.
-- Play URLs come from the site's playurl API, fetched through com.bilibili.lua.BLHttpWrapper.

local VERSION_NAME = "bili-1"
local VERSION_CODE = 1
local COREVER_NAME = "mini-1"
local QUALITY_NAMES = { [1] = "流畅", [2] = "高清", [3] = "超清" }

local function parse(text)
    return luajava.newInstance("org.json.JSONObject", text)
end

local function quote(value)
    local text = tostring(value):gsub("\\", "\\\\"):gsub("\"", "\\\""):gsub("\n", "\\n")
    return "\"" .. text .. "\""
end

-- The JSON object of the playurl API for a cid and quality, or nil.
local function fetch_playurl(cid, quality)
    local site = luajava.bindClass("tv.danmaku.bili.api2.call.BLASite")
    local url = site.HTTP_INTERFACE_BILIBILI_COM .. "/playurl?otype=json&cid=" .. cid .. "&quality=" .. quality
    local http = luajava.newInstance("com.bilibili.lua.BLHttpWrapper")
    if not http:open(url, "GET") or not http:request() then
        return nil
    end
    if http:getStatusCode() ~= 200 then
        http:close()
        return nil
    end
    local body = luajava.newInstance("java.lang.String", http:getResponseBody(), "UTF-8")
    http:close()
    return parse(tostring(body))
end

-- The play index JSON of one quality of the playurl answer.
local function play_index(from, answer)
    local quality = answer:optInt("quality")
    local durl = answer:optJSONArray("durl")
    local segments = {}
    for i = 0, durl:length() - 1 do
        local seg = durl:optJSONObject(i)
        segments[#segments + 1] = "{\"url\":" .. quote(seg:optString("url")) .. ",\"duration\":" .. seg:optInt("length")
            .. ",\"bytes\":" .. seg:optInt("size") .. "}"
    end
    local fields = {
        "\"from\":" .. quote(from),
        "\"type_tag\":" .. quote("lua." .. answer:optString("format") .. "." .. quality),
        "\"description\":" .. quote(QUALITY_NAMES[quality] or tostring(quality)),
        "\"segment_list\":[" .. table.concat(segments, ",") .. "]",
        "\"is_resolved\":true",
    }
    -- One segment plays by itself; a longer list plays segment by segment from its first.
    local mrl = #segments == 1 and "normal_mrl" or "index_mrl"
    fields[#fields + 1] = "\"" .. mrl .. "\":" .. quote(durl:optJSONObject(0):optString("url"))
    return "{" .. table.concat(fields, ",") .. "}", "lua." .. answer:optString("format") .. "." .. quality
end

-- The site's quality for the app's expected media source: 200 and up is high (2), 100 and up is
-- low (1), anything else asks for the best.
local function site_quality(expected)
    if expected >= 200 then
        return 2
    elseif expected >= 100 then
        return 1
    end
    return 0
end

function resolve_media_resource(params_json, device_json, rank_json)
    local params = parse(params_json)
    local cid = params:optString("cid")
    local first = fetch_playurl(cid, site_quality(params:optInt("expected_quality")))
    if first == nil or first:optJSONArray("durl") == nil then
        return nil
    end
    local wanted = params:optString("expected_type_tag")
    local accept = first:optJSONArray("accept_quality")
    local vod_list = {}
    local chosen = play_index(params:optString("from"), first)
    for i = 0, accept:length() - 1 do
        local answer = accept:optInt(i) == first:optInt("quality") and first or fetch_playurl(cid, accept:optInt(i))
        if answer ~= nil then
            local index, tag = play_index(params:optString("from"), answer)
            vod_list[#vod_list + 1] = index
            if tag == wanted then
                chosen = index
            end
        end
    end
    return "{\"play_index\":" .. chosen .. ",\"vod_index\":{\"vod_list\":[" .. table.concat(vod_list, ",") .. "]}}"
end

-- The segment of a play index as it is: the playurl answer is already final.
function resolve_segment(request_json, device_json, rank_json)
    local request = parse(request_json)
    local segment = request:optJSONObject("segment")
    return segment ~= nil and segment:toString() or nil
end

function handle_resolver(from, device_json)
    return from ~= nil and from ~= ""
end

function get_version_name(device_json, rank_json)
    return VERSION_NAME
end

function get_version_code(device_json, rank_json)
    return VERSION_CODE
end

function get_corever_name(device_json, rank_json)
    return COREVER_NAME
end
