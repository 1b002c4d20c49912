/*
 * Runs an address-book search for REQUEST_SEARCH_ADDRESS commands. searchGet builds a request
 * whose body comes from createBody, sends it through the Addressbook client and stores the
 * response body in the command's result set. Other commands and all events are ignored.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.io.IOException;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppFunction;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.CreateSearchRequestBody;

public class SmartScanSearch implements SmartAppFunction{
	/**
	 * ParamSet keys. Within this class only SEARCH_FILTER and SEARCH_CONDITION are read, and only
	 * SEARCH_RESULT is written.
	 */
	public static final String SEARCH_FILTER = "searchFilter";
	public static final String SEARCH_CONDITION = "searchCondition";
	public static final String MATCH_METHOD = "matchMethod";
	public static final String MATCH_OPTION = "matchOption";
	public static final String SEARCH_ITEM = "searchItem";
	public static final String SEARCH_DATA = "searchData";
	public static final String SEARCH_RESULT = "searchResult";

	/**
	 * Each instance holds one client, built over an https BasicRestContext.
	 */
	private Addressbook mAddressbook = new Addressbook(new BasicRestContext("https"));

	@Override
	public void executeCommand(SmartAppCommand command) throws SmartAppCommand.CommandControlException {
		// Other command ids return without touching the results.
		if (command.getCommand() == SmartAppCmdId.REQUEST_SEARCH_ADDRESS) {
			searchGet(command.getParams(), command.getResults());
		}
	}

	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {}

	private void searchGet(ParamSet params, ParamSet results){
		Request request = new Request();
		RequestQuery query = new RequestQuery();
		// The query sets _method to searchGet, while the search criteria travel in the request
		// body.
		query.put("_method", "searchGet");
		request.setBody(createBody(params));
		request.setQuery(query);
		try {
			// The search response goes into the command results under SEARCH_RESULT. IO or response
			// failures are only printed, and the key is then missing.
			results.put(SEARCH_RESULT, mAddressbook.searchGet(request).getBody());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			e.printStackTrace();
		}

	}

	private CreateSearchRequestBody createBody(ParamSet params){

		CreateSearchRequestBody searchRequestBody = new CreateSearchRequestBody();
		// The filter is set even when its key is absent, so it may be null. The condition is set
		// only when present and is otherwise left unset on the body.
		searchRequestBody.setSearchFilter((List)params.get(SEARCH_FILTER));
		Object searchConditionAttriute = params.get(SEARCH_CONDITION);
		if (searchConditionAttriute != null ) {
			searchRequestBody.setSearchCondition((List)searchConditionAttriute);
		}
		return searchRequestBody;
	}
}
