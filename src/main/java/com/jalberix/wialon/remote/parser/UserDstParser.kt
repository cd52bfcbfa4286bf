/*
 * Converts a JSON object mapping timestamp keys to integer flags into daylight-saving intervals.
 * Entries are read in the object's own order, and intervals are built only when there are exactly
 * four; any other count yields an empty list. A payload that is not an object produces an Error
 * response instead.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.item.UserDstResponse
import com.jalberix.wialon.remote.model.Error

class UserDstParser(gson: Gson) : ResponseParser<List<UserDstResponse>>(gson) {
  override fun parse(je: JsonElement?): RemoteResponse<List<UserDstResponse>> {
    parseError(je)?.let { return RemoteResponse(it) }
    val result = mutableListOf<UserDstResponse>()
    if (!je!!.isJsonNull && je.isJsonObject) {
      // Each pair holds the key parsed as a Long time and the value as an Int flag, kept in entry
      // order.
      val list = mutableListOf<Pair<Long, Int>>()
      je.asJsonObject.entrySet().forEachIndexed { _, entry ->
        val time = entry.key.toLong()
        val flag = entry.value.asInt
        list.add(Pair(time, flag))
      }
      // Example: times 100, 300, 200, 400 with flags 0, 1, 1, 0 give intervals 100..200 and
      // 300..400; flags 1, 0, 1, 1 instead pair the first two times and the last two.
      if (list.size == 4) {
        if (list[2].first < list[1].first
          && list[0].second == 0 && list[3].second == 0
        ) {
          // two intervals: 0..2 and 1..3
          result.add(UserDstResponse(list[0].first, list[2].first))
          result.add(UserDstResponse(list[1].first, list[3].first))
        } else if (
          list[0].second == 1 && list[1].second == 0
          && list[2].second == 1 && list[3].second == 1
        ) {
          // two intervals: 0..1 and 2..3
          result.add(UserDstResponse(list[0].first, list[1].first))
          result.add(UserDstResponse(list[2].first, list[3].first))
        } else {
          // single interval: 1..2
          result.add(UserDstResponse(list[1].first, list[2].first))
        }
      }
      return RemoteResponse(result)
    } else {
      return RemoteResponse(Error())
    }
  }
}
