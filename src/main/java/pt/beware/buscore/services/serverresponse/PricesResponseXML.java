/*
 * Models an XML tariff reply read with Simple XML. The TariffList sits under an XML element inside
 * response and holds one Line plus inline Combinations. Each Combination holds one
 * OriginDestination and one Line, and prices are inline Price children of a Line. Parsing is
 * lenient, so missing attributes become 0, false or null, and missing elements become null.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class PricesResponseXML {

	@Element(name = "TariffList", required = false)
	@Path("XML")
	private Tariff tariff;

	public Tariff getTariff() {
		return tariff;
	}

	@Root(strict = false)
	public static class Stop {

		@Attribute(name = "id", required = false)
		String codName;

		@Attribute(name = "name", required = false)
		String name;

		public String getCodName() {
			return codName;
		}

		public String getName() {
			return name;
		}

	}

	@Root(name = "Price", strict = false)
	public static class Price {

		@Attribute(name = "amount", required = false)
		private int amount;

		@Attribute(name = "name", required = false)
		private String name;

		@Attribute(name = "alt_amount", required = false)
		private String alternativeAmount;

		public String getName() {
			return name;
		}

		public int getAmount() {
			return amount;
		}

		public String getAlternativeAmount() {
			return alternativeAmount;
		}

	}

	@Root(name = "Line", strict = false)
	public static class Line {

		@Attribute(name = "ref", required = false)
		private String ref;

		/**
		 * This list is inline, so Price elements sit directly in Line. A Line with no prices
		 * leaves the list null.
		 */
		@ElementList(inline = true, name = "Price", required = false)
		private List<Price> priceList;

		public String getRef() {
			return ref;
		}

		public List<Price> getPriceList() {
			return priceList;
		}

	}

	@Root(name = "Combinations", strict = false)
	public static class Combination {

		/**
		 * Only one OriginDestination and one Line are mapped per Combinations element, whereas
		 * PricesResponse.Combination holds lists.
		 */
		@Element(name = "OriginDestination", required = false)
		private OriginDestination originDestination;

		@Element(name = "Line", required = false)
		private Line line;

		public OriginDestination getOriginDestination() {
			return originDestination;
		}

		public Line getLine() {
			return line;
		}

	}

	@Root(name = "OriginDestination", strict = false)
	public static class OriginDestination {

		@Element(name = "Origin", required = false)
		private Stop origin;

		@Element(name = "Destination", required = false)
		private Stop destination;

		public Stop getOrigin() {
			return origin;
		}

		public Stop getDestination() {
			return destination;
		}

	}

	@Root(name = "TariffList", strict = false)
	public static class Tariff {

		@Attribute(name = "orig_ref", required = false)
		private int originRef;

		@Attribute(name = "dest_ref", required = false)
		private int destinationRef;

		@Attribute(name = "has_combinations", required = false)
		private boolean hasCombinations;

		/**
		 * Tariff maps a single direct Line; additional Line siblings are not collected into a
		 * list.
		 */
		@Element(name = "Line", required = false)
		private Line line;

		@ElementList(inline = true, name = "Combinations", required = false)
		private List<Combination> combinationList;

		public int getOriginRef() {
			return originRef;
		}

		public int getDestinationRef() {
			return destinationRef;
		}

		public boolean hasCombinations() {
			return hasCombinations;
		}

		public Line getLine() {
			return line;
		}

		public List<Combination> getCombinationList() {
			return combinationList;
		}
	}

}
