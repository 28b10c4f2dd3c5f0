/*
 * Builds the paging parameters for a request, writing the page number under both toPage and page.
 * For example, new PageForm(3) adds toPage=3, page=3 and pageSize=20.
 */
package com.vallenix.android.common.network.form;

public class PageForm extends BaseForm {

    public static final int PAGE_SIZE_DEFAULT = 20;
    private static final String PARAM_TO_PAGE = "toPage";
    private static final String PARAM_TO_PAGE_ALIAS = "page";
    private static final String PARAM_PAGE_SIZE = "pageSize";

    public PageForm(int page) {
        addParam(PARAM_TO_PAGE, page);
        addParam(PARAM_TO_PAGE_ALIAS, page);
        addParam(PARAM_PAGE_SIZE, PAGE_SIZE_DEFAULT);
    }

    public PageForm(int page, int pageSize) {
        addParam(PARAM_TO_PAGE, page);
        addParam(PARAM_TO_PAGE_ALIAS, page);
        addParam(PARAM_PAGE_SIZE, pageSize);
    }
}
