/*
 * Lists questions with their solutions for one course, mapping each JSON object in the reply array
 * to a QuestionWithSolution. The URL depends only on the course, so what gets selected is decided
 * entirely by the form. The form has three shapes: an exercise id with question ids, a material id
 * alone, or a jam id with question ids built by genMkdsForm. Every constructor funnels into the
 * last one, the only place the course id is stored.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;

import org.json.JSONObject;

public class ListSolutionApi extends AbsGetJsonArrayApi<ListSolutionApi.ListSolutionForm,
    QuestionWithSolution> implements ICourseApi  {
    private final int courseId;

    public ListSolutionApi(int courseId, int exerciseId, int[] questionIds) {
	this(courseId, exerciseId, questionIds, null);
    }

    public ListSolutionApi(int courseId, int exerciseId, int[] questionIds, 
            ApiCallback callback){
    	this(courseId, new ListSolutionForm(exerciseId, questionIds), callback);
    }
    
    /**
     * This shortcut has no callback. It wraps the material id in a form and chains with null as
     * the callback.
     */
    public ListSolutionApi(int courseId, int materialId) {
		this(courseId, new ListSolutionForm(materialId));
	}
    
    public ListSolutionApi(int courseId, ListSolutionForm form) {
    	this(courseId, form, null);
    }
    
    public ListSolutionApi(int courseId, ListSolutionForm form,
    		ApiCallback callback) {
    	super(CourseUrl.listSolutionUrl(courseId), form, callback);
        this.courseId = courseId;
    }
    
    @Override
    public int getCourseId() {
	return courseId;
    }

    @Override
    protected QuestionWithSolution decodeJson(JSONObject obj) throws DecodeResponseException {
	return JsonMapper.parseJsonObject(obj, QuestionWithSolution.class);
    }

    @Override
    protected String apiName() {
	return ListSolutionApi.class.getSimpleName();
    }
    
    public static class ListSolutionForm extends BaseForm{
		private static final String PARAM_EXERCISE_ID = "exerciseId";
		private static final String PARAM_IDS = "ids";
		private static final String PARAM_MATERIAL_ID = "materialId";
		private static final String PARAM_JAM_ID = "jamId";
		
		/**
		 * The no-argument form adds nothing itself. genMkdsForm starts from it so it can add its
		 * own set of parameters; used directly, it sends no selector at all.
		 */
		public ListSolutionForm(){}
		
		public ListSolutionForm(int exerciseId, int[] questionIds){
			addParam(PARAM_EXERCISE_ID, exerciseId);
			// The question ids are joined with commas into one "ids" value; for example, ids 3, 7
			// and 9 travel as a single comma-joined string next to the exercise id.
			addParam(PARAM_IDS, CollectionUtils.join(questionIds, ","));
		}
		
		public ListSolutionForm(int materialId){
			addParam(PARAM_MATERIAL_ID, materialId);
		}
		
		/**
		 * The mkdsId argument is sent under "jamId". Like the exercise shape it also sends the
		 * comma-joined "ids", but it sends no exercise id.
		 */
		public static ListSolutionForm genMkdsForm(int mkdsId, int[] questionIds){
			ListSolutionForm form = new ListSolutionForm();
			form.addParam(PARAM_JAM_ID, mkdsId);
			form.addParam(PARAM_IDS, CollectionUtils.join(questionIds, ","));
			return form;
		}    	
    }
}
