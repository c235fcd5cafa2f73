/*
 * Holds one downloaded weather forecast and the location it was requested for. The JSON key names
 * in the @SerializedName annotations show that the nested types are filled by Gson, and most
 * values stay as strings until the screen parses them. The fragment then attaches client-side
 * state: the chosen city, the temperature scale and whether the city came from device geolocation.
 * Each Day holds sun and moon times, a list of time-slot details and a list of tides.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ForecastItem {
    public static final String TYPE_HIGH = "high";
    public static final String TYPE_LOW = "low";

    /**
     * Set by ForecastMainFragment after each successful request. The refresh action reads it back
     * to repeat the same request.
     */
    private ForecastCity forecastCity;
    /**
     * Default true. ForecastMainFragment.getTemperature converts to Fahrenheit only when this is
     * false, and later responses copy it from the previous item.
     */
    private boolean celsius = true;
    /**
     * True when the city was found by geolocation and reverse geocoding. False when it comes from
     * a stored row, which is always passed with position 0.
     */
    private boolean unknownCity = false;
    /**
     * ForecastMainFragment renders only the first element, so the list must be non-empty before
     * setDay runs.
     */
    private List<Day> today;
    private List<Day> week;

    public ForecastCity getForecastCity() {
        return forecastCity;
    }

    public void setForecastCity(ForecastCity forecastCity) {
        this.forecastCity = forecastCity;
    }

    public boolean isCelsius() {
        return celsius;
    }

    public void setCelsius(boolean celsius) {
        this.celsius = celsius;
    }

    public boolean isUnknownCity() {
        return unknownCity;
    }

    public void setUnknownCity(boolean unknownCity) {
        this.unknownCity = unknownCity;
    }

    public List<Day> getToday() {
        return today;
    }

    public List<Day> getWeek() {
        return week;
    }

    /**
     * Serializable so that a city picked in the settings screen can travel back as an Intent extra
     * and be read with getSerializableExtra.
     */
    static protected class ForecastCity implements Serializable {
        private String city;
        private String title;
        private String latitude;
        private String longitude;
        /**
         * Passed through unchanged: geolocated cities use -1, stored ones use 0, and settings
         * results carry their own value.
         */
        private int position;

        public ForecastCity(String city, String title, String latitude, String longitude, int position) {
            this.city = city;
            this.title = title;
            this.latitude = latitude;
            this.longitude = longitude;
            this.position = position;
        }

        public String getCity() {
            return city;
        }

        public String getTitle() {
            return title;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public String toString() {
            // For a geolocated city whose title is "Bavaria, Germany" and whose city is "Munich",
            // this gives "Bavaria, Germany, Munich".
            return title+", "+city;
        }
    }

    protected class Day {
        private String date;

        @SerializedName("day_name")
        private String dayName;

        @SerializedName("moon_phase")
        private String moonPhase;

        private Sunrise sunrise;

        /**
         * One entry per time slot. The first entry is shown as the current conditions, and every
         * entry becomes one timeline cell.
         */
        private List<Details> details;

        public String getDate() {
            return date;
        }

        public String getDayName() {
            return dayName;
        }

        public String getMoonPhase() {
            return moonPhase;
        }

        public Sunrise getSunrise() {
            return sunrise;
        }

        public List<Details> getDetails() {
            return details;
        }

        /**
         * Handed as-is to ForecastWeekFragment.ForecastWeekAdapter.setTides to fill the tides
         * layout.
         */
        public  List<Tide> tides;

        public List<Tide> getTides() {
            return tides;
        }

        protected class Sunrise {
            private SunMoon sun;

            private SunMoon moon;

            public SunMoon getSun() {
                return sun;
            }

            public SunMoon getMoon() {
                return moon;
            }

            protected class SunMoon {
                private String rise;
                private String set;

                public String getRise() {
                    return rise;
                }

                public String getSet() {
                    return set;
                }
            }
        }

        protected class Details {
            private String time;

            private String from;

            private String to;

            private Wind wind;

            private Symbol symbol;

            /**
             * Shown as raw text, with no parsing.
             */
            private String precipitation;

            /**
             * Parsed as a double, rounded, then divided by 10 for display.
             */
            private String pressure;

            /**
             * Parsed with Double.valueOf and treated as Celsius, so a non-numeric value throws
             * NumberFormatException when the screen renders.
             */
            private String temperature;

            public String getTime() {
                return time;
            }

            public String getFrom() {
                return from;
            }

            public String getTo() {
                return to;
            }

            public Wind getWind() {
                return wind;
            }

            public Symbol getSymbol() {
                return symbol;
            }

            public String getPrecipitation() {
                return precipitation;
            }

            public String getPressure() {
                return pressure;
            }

            public String getTemperature() {
                return temperature;
            }

            protected class Wind {
                private String direction;

                @SerializedName("speed_mps")
                private String speedMps;

                @SerializedName("speed_name")
                private String speedName;

                public String getDirection() {
                    return direction;
                }

                public String getSpeedMps() {
                    return speedMps;
                }

                public String getSpeedName() {
                    return speedName;
                }
            }

            protected class Symbol {
                /**
                 * Appended to "ic_forecast_" to find the drawable for this weather symbol.
                 */
                private String number;

                private String name;

                @SerializedName("is_night")
                private int isNight;

                public String getNumber() {
                    return number;
                }

                public String getName() {
                    return name;
                }

                public int getIsNight() {
                    return isNight;
                }
            }
        }

        protected class Tide {
            private String datetime;
            private String type;
            private String title;
            private String height;

            public String getDatetime() {
                return datetime;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getHeight() {
                return height;
            }
        }
    }
}
