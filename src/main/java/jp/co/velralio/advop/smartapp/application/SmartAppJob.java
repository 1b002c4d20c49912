/*
 * Drives one job through a five-state lifecycle (IDLING, WAITING_START, RUNNING, ENDING, END) on
 * behalf of a SmartAppService. Commands arrive through executeCommand and events through
 * onReceiveEvent. Each is checked against a fixed set of ids and then routed through procEvent,
 * which asks SmartAppState.StateUtils.procStateEvent for the next state and stores it in an atomic
 * reference. The JobState constants choose transitions and call back into the abstract request and
 * notify hooks that subclasses supply. Start and running notices go to the service, tagged with
 * the job id.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;

public abstract class SmartAppJob implements SmartAppFunction {

	private static final String TAG = "SA:AP:AppJob";

	/**
	 * Command ids this job reacts to; executeCommand drops any other command silently, with no
	 * exception.
	 */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {
		{
			add(SmartAppCmdId.CONFIRM_JOB_END);
			add(SmartAppCmdId.REQUEST_APPEXIT);
			add(SmartAppCmdId.REQUEST_JOB_CANCEL);
			add(SmartAppCmdId.REQUEST_JOB_CONTINUE);
			add(SmartAppCmdId.REQUEST_JOB_END);
			add(SmartAppCmdId.REQUEST_PREVIEW_END);
			add(SmartAppCmdId.REQUEST_JOB_STOPED_WAIT);
			add(SmartAppCmdId.REQUEST_JOB_CHECK);
			add(SmartAppCmdId.REQUEST_JOB_SEND_USER_CODE);
			
			add(LocalCommandId.REQUEST_JOB_START);
			add(LocalCommandId.REQUEST_JOB_RECOVERY);
		}
	};

	/**
	 * Event ids that onReceiveEvent accepts; all other events are ignored.
	 */
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {
		{
			add(LocalEventId.NOTIFY_JOB_RUNNING);
			add(LocalEventId.NOTIFY_JOB_ENDING);
		}
	};

	/**
	 * Parameter key for the job id, used both in the outgoing start and running notices and in a
	 * recovery command's parameters.
	 */
	public static final String KEY_JOBID = "JOBID";

	private final SmartAppService mService;

	public SmartAppJob(SmartAppService service) {
		mService = service;
	}

	/**
	 * The whole command object is passed on as the event, so states can cast it back to
	 * SmartAppCommand; control exceptions propagate to the caller.
	 */
	@Override
	public void executeCommand(SmartAppCommand command)
			throws SmartAppCommand.CommandControlException {
		if (USING_COMMAND.contains(command.getCommand())) {
			this.procEvent(command.getCommand(), command);
		}
	}

	/**
	 * Events carry a ParamSet rather than a command; a control exception raised during the
	 * transition is printed and swallowed, so the event source never sees it.
	 */
	@Override
	public void onReceiveEvent(GenericId event, ParamSet eventValue) {
		if (USING_EVENT.contains(event)) {
			try {
				this.procEvent(event, eventValue);
			} catch (SmartAppCommand.CommandControlException e) {
				e.printStackTrace();
			}
		}
	}

	public JobState getJobState() {
		return this.mJobState.get();
	}

	/**
	 * Builds a fresh ParamSet holding only the job id under KEY_JOBID and sends it as the
	 * job-start notice; called from WAITING_START.entry.
	 */
	private void notifyJobStart() {
		String jobId = this.getJobId();
		ParamSet pset = new ParamSet();
		pset.put(KEY_JOBID, jobId);
		this.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBSTART, pset);
	}

	/**
	 * Same shape as the start notice, sent from RUNNING.entry.
	 */
	private void notifyJobRunning() {
		String jobId = this.getJobId();
		ParamSet pset = new ParamSet();
		pset.put(KEY_JOBID, jobId);
		this.mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_JOBRUNNING,
				pset);
	}

	/**
	 * Each new job instance starts in IDLING; only procEvent writes this reference.
	 */
	private final AtomicReference<JobState> mJobState = new AtomicReference<JobState>(
			JobState.IDLING);

	/**
	 * Reads the current state, passes it to procStateEvent together with this job, the id and the
	 * event object, and stores the returned state; if procStateEvent throws, the set is skipped
	 * and the previous state remains.
	 */
	private void procEvent(GenericId eventId, Object event)
			throws SmartAppCommand.CommandControlException {
		JobState curState = this.mJobState.get();
		JobState newState = (JobState) SmartAppState.StateUtils.procStateEvent(
				this, curState, eventId, event);
		this.mJobState.set(newState);
	}

	/**
	 * Supplies the job id placed in the start and running notices; it is queried again for each
	 * notice.
	 */
	protected abstract String getJobId();

	protected abstract boolean isWaitForOriginalPreviewOperation();

	protected abstract void requestJobStart();

	protected abstract void requestJobRecovery(String jobId);

	protected abstract void requestJobContinue(SmartAppCommand com);

	protected abstract void requestJobCancel(SmartAppCommand com);

	protected abstract void requestJobCheck(SmartAppCommand com);

	protected abstract void requestJobEnd();

	protected abstract void requestPreviewEnd();

	protected abstract void requestJobStopedWait();

	protected abstract void requestJobSendUserCode();

	/**
	 * Called from ENDING.entry with that call's event object cast to ParamSet.
	 */
	protected abstract void notifyJobEnd(ParamSet eventValue);

	/**
	 * Called from END.entry.
	 */
	protected abstract void destroy();

	/**
	 * Called from IDLING.entry.
	 */
	protected abstract void init();

	/**
	 * Command ids private to the job lifecycle; only IDLING acts on them.
	 */
	public enum LocalCommandId implements GenericId {
		REQUEST_JOB_START, REQUEST_JOB_RECOVERY,
	}

	/**
	 * Notices that the job implementation reports back through onReceiveEvent.
	 */
	public enum LocalEventId implements GenericId {
		NOTIFY_JOB_RUNNING, NOTIFY_JOB_ENDING;
	}

	/**
	 * Each constant's getNextState either returns a target state or returns null, and it may call
	 * a hook as a side effect.
	 */
	public enum JobState implements SmartAppState {
		IDLING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId eventId, Object event)
					throws SmartAppCommand.CommandControlException {
				SmartAppJob job = (SmartAppJob) func;
				SmartAppState state = null;
				// App exit leads to END from every state except END itself.
				if (SmartAppCmdId.REQUEST_APPEXIT == eventId) {
					state = JobState.END;
				} else if (eventId == LocalCommandId.REQUEST_JOB_START) {
					job.requestJobStart();
					state = JobState.WAITING_START;
				} else if (eventId == LocalCommandId.REQUEST_JOB_RECOVERY) {
					// recovery
					SmartAppCommand com = (SmartAppCommand) event;
					// A recovery command with no JOBID parameter passes null to
					// requestJobRecovery.
					String jobid = com.getParams().getString(
							SmartAppJob.KEY_JOBID, null);
					job.requestJobRecovery(jobid);
					state = JobState.WAITING_START;
				}
				return state;
			}

			@Override
			public void entry(SmartAppFunction func, Object event) {
				SmartAppJob job = (SmartAppJob) func;
				job.init();
			}
		},
		WAITING_START {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId eventId, Object event)
					throws SmartAppCommand.CommandControlException {
				SmartAppJob job = (SmartAppJob) func;
				SmartAppState state = null;
				if (SmartAppCmdId.REQUEST_APPEXIT == eventId) {
					state = JobState.END;
				} else if (eventId == LocalEventId.NOTIFY_JOB_RUNNING) {
					state = JobState.RUNNING;
				} else if (eventId == LocalEventId.NOTIFY_JOB_ENDING) {
					state = JobState.ENDING;
				} else if (eventId == SmartAppCmdId.REQUEST_JOB_CANCEL) {
					// Cancel only forwards the request to the hook; no target state is named here.
					job.requestJobCancel((SmartAppCommand) event);
				}
				return state;
			}

			@Override
			public void entry(SmartAppFunction func, Object event) {
				SmartAppJob job = (SmartAppJob) func;
				job.notifyJobStart();
			}
		},
		RUNNING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId eventId, Object event)
					throws SmartAppCommand.CommandControlException {
				SmartAppJob job = (SmartAppJob) func;
				SmartAppState state = null;
				if (SmartAppCmdId.REQUEST_APPEXIT == eventId) {
					state = JobState.END;
				} else if (eventId == LocalEventId.NOTIFY_JOB_ENDING) {
					state = JobState.ENDING;
				} else if (eventId == SmartAppCmdId.REQUEST_JOB_CANCEL) {
					job.requestJobCancel((SmartAppCommand) event);
				} else if (eventId == SmartAppCmdId.REQUEST_JOB_CONTINUE) {
					job.requestJobContinue((SmartAppCommand) event);
				} else if (eventId == SmartAppCmdId.REQUEST_JOB_END) {
					job.requestJobEnd();
				} else if (eventId == SmartAppCmdId.REQUEST_PREVIEW_END) {
					job.requestPreviewEnd();
				} else if (eventId == SmartAppCmdId.REQUEST_JOB_STOPED_WAIT) {
					job.requestJobStopedWait();
				} else if (eventId == SmartAppCmdId.REQUEST_JOB_CHECK) {
					job.requestJobCheck((SmartAppCommand) event);
				} else if (eventId == SmartAppCmdId.REQUEST_JOB_SEND_USER_CODE) {
					job.requestJobSendUserCode();
				}
				return state;
			}

			@Override
			public void entry(SmartAppFunction func, Object event) {
				SmartAppJob job = (SmartAppJob) func;
				job.notifyJobRunning();
			}
		},
		ENDING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId eventId, Object event)
					throws SmartAppCommand.CommandControlException {
				SmartAppState state = null;
				if (SmartAppCmdId.REQUEST_APPEXIT == eventId) {
					state = JobState.END;
				} else if (eventId == SmartAppCmdId.CONFIRM_JOB_END) {
					state = JobState.END;
				}
				return state;
			}

			@Override
			public void entry(SmartAppFunction func, Object event) {
				SmartAppJob job = (SmartAppJob) func;
				// Expects a ParamSet, which is the type onReceiveEvent passes along with
				// NOTIFY_JOB_ENDING.
				ParamSet eventValue = (ParamSet) event;
				job.notifyJobEnd(eventValue);
			}
		},
		END {
			@Override
			public SmartAppState getNextState(SmartAppFunction func,
					GenericId eventId, Object event)
					throws SmartAppCommand.CommandControlException {
				// END is terminal: it names no next state for any input.
				return null;
			}

			@Override
			public void entry(SmartAppFunction func, Object event) {
				SmartAppJob job = (SmartAppJob) func;
				job.destroy();
			}
		};

		/** アプリ終了処理 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func,
				GenericId eventId, Object event)
				throws SmartAppCommand.CommandControlException {

			// Shared default that maps app exit to END; every constant above overrides it with its
			// own getNextState.
			return (eventId == SmartAppCmdId.REQUEST_APPEXIT) ? END : null;
		}

		@Override
		public void entry(SmartAppFunction func, Object event) {
		}

		/**
		 * No constant overrides exit, so leaving any state runs nothing here.
		 */
		@Override
		public void exit(SmartAppFunction func, Object event) {
		}
	}

}
