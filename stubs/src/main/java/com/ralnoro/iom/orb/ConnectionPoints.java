// Stand-in for the compute server's connection points: one per event interface; the in-process server fires
// events by calling every advised sink (a POA reference to a tie, or an implementation base object).
package com.ralnoro.iom.orb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.IntHolder;

import com.ralnoro.iom.SASIOMDefs.CP_ID;
import com.ralnoro.iom.SASIOMDefs.ConnectionPoint;
import com.ralnoro.iom.SASIOMDefs.ConnectionPointHolder;

public class ConnectionPoints {
	private final Map<String, Point> points = new ConcurrentHashMap<>();
	private final AtomicInteger cookies = new AtomicInteger();

	public ConnectionPoints(Class<?>... eventTypes) {
		for (Class<?> type : eventTypes) {
			points.put(CP_IDConverter.cpIdToString(CP_IDConverter.stringToCP_ID(IOMObject.eventId(type))), new Point(type));
		}
	}

	public void find(CP_ID id, ConnectionPointHolder holder) {
		Point point = points.get(CP_IDConverter.cpIdToString(id));
		if (point == null) {
			throw new BAD_PARAM("no connection point for " + CP_IDConverter.cpIdToString(id));
		}
		holder.value = point;
	}

	/** Calls every sink advised for the event interface type. */
	public <T> void fire(Class<T> type, Consumer<T> event) {
		for (Point point : points.values()) {
			if (point.type == type) {
				for (Object sink : point.sinks()) {
					Object target = sink instanceof StubPOA.ServantRef ? ((StubPOA.ServantRef) sink).servant : sink;
					if (target instanceof TieServant) {
						target = ((TieServant) target)._delegate();
					}
					if (type.isInstance(target)) {
						event.accept(type.cast(target));
					}
				}
			}
		}
	}

	public boolean hasSinks(Class<?> type) {
		return points.values().stream().anyMatch(p -> p.type == type && !p.sinks.isEmpty());
	}

	private final class Point extends IOMObject implements ConnectionPoint {
		private final Class<?> type;
		private final Map<Integer, org.omg.CORBA.Object> sinks = new ConcurrentHashMap<>();

		Point(Class<?> type) {
			this.type = type;
		}

		List<org.omg.CORBA.Object> sinks() {
			return new ArrayList<>(sinks.values());
		}

		@Override
		public void Advise(org.omg.CORBA.Object sink, IntHolder cookie) {
			cookie.value = cookies.incrementAndGet();
			sinks.put(cookie.value, sink);
		}

		@Override
		public void Unadvise(int cookie) {
			sinks.remove(cookie);
		}
	}
}
