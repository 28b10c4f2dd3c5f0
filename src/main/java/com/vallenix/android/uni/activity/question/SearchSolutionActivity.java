package com.vallenix.android.uni.activity.question;

import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.list.SearchResult;

/**
 * The solution of one question found by the search (extras "course_id" and "search_result",
 * JSON), shown as the keypoint browsing shows its questions.
 */
public class SearchSolutionActivity extends GiantSolutionActivity {

	@Override
	protected void loadQuestionIds() {
		SearchResult searchResult = JsonMapper.readValue(getIntent().getStringExtra("search_result"), SearchResult.class);
		renderSolutions(new int[] {searchResult.getId()}, 0);
	}
}
