/*
 * Binds a Gson-parsed JSON tariff reply: origin and destination refs, a has_combinations flag,
 * direct LinePrice entries, and Combinations. Each Combination pairs OriginDestination legs with
 * its own LinePrice list. Every Price sits under a LinePrice, so a caller reads direct prices from
 * linePriceList and combined ones through combinationList. Absent keys leave ints at 0, the flag
 * false and lists null.
 */
package pt.beware.buscore.services.serverresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PricesResponse {

	@SerializedName("orig_ref")
	private int originRef;

	@SerializedName("dest_ref")
	private int destinationRef;

	/**
	 * The flag is read as sent and is not derived from whether Combinations is present or empty.
	 */
	@SerializedName("has_combinations")
	private boolean hasCombinations;

	@SerializedName("LinePrice")
	private List<LinePrice> linePriceList;

	@SerializedName("Combinations")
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

	public List<LinePrice> getLinePriceList() {
		return linePriceList;
	}

	public List<Combination> getCombinationList() {
		return combinationList;
	}

	public static class Combination {

		@SerializedName("OriginDestination")
		private List<OriginDestination> originDestinationList;

		@SerializedName("LinePrice")
		private List<LinePrice> linePriceList;

		public List<OriginDestination> getOriginDestinationList() {
			return originDestinationList;
		}

		public List<LinePrice> getLinePriceList() {
			return linePriceList;
		}

	}

	public static class OriginDestination {

		@SerializedName("Origin")
		private Stop origin;

		@SerializedName("Destination")
		private Stop destination;

		public Stop getOrigin() {
			return origin;
		}

		public Stop getDestination() {
			return destination;
		}

	}

	public static class Stop {

		/**
		 * Accepts ref, orig_ref or dest_ref as the key. When one object carries more than one of
		 * them, Gson keeps the last one it reads.
		 */
		@SerializedName(value = "ref", alternate = { "orig_ref", "dest_ref" })
		String codName;

		@SerializedName(value = "name")
		String name;

		public String getCodName() {
			return codName;
		}

		public String getName() {
			return name;
		}

	}

	public static class LinePrice {

		@SerializedName("ref")
		private String ref;

		@SerializedName("display_order")
		private int order;

		/**
		 * Either Price or Prices is accepted as the array key.
		 */
		@SerializedName(value = "Price", alternate = "Prices")
		private List<Price> priceList;

		public String getRef() {
			return ref;
		}

		public int getOrder() {
			return order;
		}

		public List<Price> getPriceList() {
			return priceList;
		}

	}

	public static class Price {

		/**
		 * amount is bound as an int while alt_amount stays a string, so a non-numeric amount fails
		 * the whole parse.
		 */
		@SerializedName(value = "amount", alternate = "Amount")
		private int amount;

		@SerializedName("name")
		private String name;

		@SerializedName("alt_amount")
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

}
