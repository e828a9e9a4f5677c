/*
 * Turns a resistance in ohms into resistor colour-band indices on the E24 series. Each routine
 * divides by 10 until the value is a two-digit mantissa in [10, 100), counting the divisions as a
 * power-of-ten multiplier. Values under 10 ohm are instead multiplied up, with gold or silver as
 * the multiplier. findExactResistorCode and findResistorColor round the mantissa up through
 * firstUp, whose "00" result signals a wrap past 91 into the next decade; findExactResistorColor
 * reads digits from the decimal text instead. All three fill an eight-int array, with -111 in the
 * first slot for inputs below 0.01 ohm or needing a multiplier above 7.
 */
package com.talratix.electronicstoolkit;

class Gtools {
    /**
     * Selector passed to firstUp; only this value makes it consult EL24.
     */
    private static int E24 = 2;
    /**
     * Two-digit E24 values in ascending order, preceded by "0" so that every whole number from 1
     * to 10 maps to "10".
     */
    private static String EL24[] ={"0","10","11","12","13","15","16","18","20","22","24","27","30","33","36","39","43",
    "47","51","56","62","68","75","82","91"};
    /**
     * Indices 0-9 are the digit colours, 10 is gold and 11 silver; a multiplier k uses index k for
     * 10^k, while gold and silver stand for 0.1 and 0.01. colorColor must stay aligned with this
     * array index for index.
     */
    private static int[] colorString = new int[]{R.string.black, R.string.brown, R.string.red,
            R.string.orange, R.string.yellow, R.string.green,
            R.string.blue, R.string.violet, R.string.gray,
            R.string.white, R.string.gold, R.string.silver
    };

    private static int[] colorColor = new int[]{
            R.color.black, R.color.brown, R.color.red,
            R.color.orange, R.color.yellow, R.color.green,
            R.color.blue, R.color.violet, R.color.gray,
            R.color.white,
            R.color.gold, R.color.silver
    };


    /**
     * Returns resource pairs: list[0..1] are the name and colour of the first band, [2..3] the
     * second band, [4..5] the multiplier and [6..7] the tolerance. Example: 4800 ohm scales to 48
     * with multiplier 2, firstUp gives "51", so green, brown, red.
     */
    static int[] findExactResistorCode(double resistance) {
        int multiplier = 0;
        int firstDigit;
        int[] list = {0, 0, 0, 0, 0, 0, 0, 0};


        if (resistance < 0.01) {
            list[0] = -111;
            return list;
        }

        // Any value of at least 100 ends in [10, 100); 4800 takes two divisions to reach 48.
        while (resistance >= 100.0) {
            resistance /= 10.0;
            ++multiplier;
        }

        // A multiplier of 8 or more means the input was at least 10^9 ohm, past violet, the last
        // multiplier colour these routines produce.
        if (multiplier > 7) {
            list[0] = -111;
            return list;
        }


        // Below 10 ohm the fraction is encoded with gold or silver. Below 0.1 ohm only the first
        // digit of the rounded-up value fits, after a black band. Example: 0.47 becomes 47, giving
        // yellow, violet, silver.
        if (multiplier == 0 && resistance < 10) {
            if (resistance < .1) {
                resistance *= 1000.0;
                String digits = firstUp(resistance, E24);
                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;

                list[0] = colorString[0];
                list[1] = colorColor[0];
                list[2] = colorString[firstDigit];
                list[3] = colorColor[firstDigit];
                list[4] = colorString[11];
                list[5] = colorColor[11];
                // "00": rounded up past 91, so 0.1 ohm, brown and black.
                if (digits.equals("00")) {
                    list[0] = colorString[1];
                    list[1] = colorColor[1];
                }

            } else if (resistance < 1.0) {
                resistance *= 100.0;
                String digits = firstUp(resistance, E24);
                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = colorString[firstDigit];
                list[1] = colorColor[firstDigit];
                list[2] = colorString[Integer.parseInt(digits.substring(1, 2))];
                list[3] = colorColor[Integer.parseInt(digits.substring(1, 2))];
                list[4] = colorString[11];
                list[5] = colorColor[11];
                // "00": rounded up past 91, so 1 ohm, brown and black times gold.
                if (digits.equals("00")) {
                    list[0] = colorString[1];
                    list[1] = colorColor[1];
                    list[4] = colorString[10];
                    list[5] = colorColor[10];
                }

            } else if (resistance < 10.0) {

                resistance *= 10.0;
                String digits = firstUp(resistance, E24);
                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = colorString[firstDigit];
                list[1] = colorColor[firstDigit];
                list[2] = colorString[Integer.parseInt(digits.substring(1, 2))];
                list[3] = colorColor[Integer.parseInt(digits.substring(1, 2))];
                list[4] = colorString[10];
                list[5] = colorColor[10];
                // "00": rounded up past 91, so 10 ohm, brown and black times black.
                if (digits.equals("00")) {
                    list[0] = colorString[1];
                    list[1] = colorColor[1];
                    list[4] = colorString[0];
                    list[5] = colorColor[0];
                }

            }
        } else {
            // Values from 10 ohm up take the plain digit, digit, multiplier path; a value between
            // 10 and 100 keeps multiplier 0, which is black.
            String digits = firstUp(resistance, E24);
            // Rounding up past 91 moves to the next decade: 95 ohm gives "00", so the bands become
            // brown and black with a brown multiplier, which is 100 ohm.
            if(digits.equals("00")){
                multiplier++;
                digits = "10";
            }
            list[0] = colorString[Integer.parseInt(digits.substring(0, 1))];
            list[1] = colorColor[Integer.parseInt(digits.substring(0, 1))];
            list[2] = colorString[Integer.parseInt(digits.substring(1, 2))];
            list[3] = colorColor[Integer.parseInt(digits.substring(1, 2))];
            list[4] = colorString[multiplier];
            list[5] = colorColor[multiplier];
        }
        // Every non-error result gets gold as its tolerance band.
        list[6] = colorString[10];
        list[7] = colorColor[10];


        return list;
    }


    /**
     * Uses the same scaling as findResistorColor without E24 rounding: digits are taken from
     * Double.toString of the scaled value, so further digits are dropped rather than rounded. It
     * returns indices, not resources, in list[0..3], and list[3] is 10 on every non-error path.
     * Example: 2.5 ohm becomes "25.0", giving 2, 5 and 10 (gold).
     */
    static int[] findExactResistorColor(double R) {
        int multiplier = 0;
        int firstDigit;
        int[] list = {0, 0, 0, 0, 0, 0, 0, 0};


        if (R < 0.01) {
            list[0] = -111;
            return list;
        }

        while (R >= 100.0) {
            R /= 10.0;
            ++multiplier;
        }

        if (multiplier > 7) {
            list[0] = -111;
            return list;
        }


        if (multiplier == 0 && R < 10) {
            if (R < .1) {
                R *= 1000.0;
                String digits = Double.toString(R);

                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = 0;
                list[1] = firstDigit;
                list[2] = 11;

            } else if (R < 1.0) {
                R *= 100.0;
                String digits = Double.toString(R);
                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = firstDigit;
                list[1] = Integer.parseInt(digits.substring(1, 2));
                list[2] = 11;

            } else if (R < 10.0) {
                String digits = Double.toString(R * 10.0);

                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = firstDigit;
                list[1] = Integer.parseInt(digits.substring(1, 2));
                list[2] = 10;

            }
        } else {
            // The scaled value lies in [10, 100), so the first two characters of its text are the
            // two digits; 4750 ohm scales to 47.5 and yields 4, 7 and multiplier 2.
            String digits = Double.toString(R);
            if(digits.equals("00")){
                multiplier++;
                digits = "10";

            }

            list[0] = Integer.parseInt(digits.substring(0, 1));
            list[1] = Integer.parseInt(digits.substring(1, 2));
            list[2] = multiplier;
        }
        list[3] = 10;


        return list;
    }

    /**
     * Returns colour indices only: list[0] and [1] are the digits, [2] the multiplier (10 gold, 11
     * silver), [3] is 10 for gold tolerance, and list[4..7] stay 0. Scaling and E24 rounding match
     * findExactResistorCode.
     */
    static int[] findResistorColor(double R) {
        int multiplier = 0;
        int firstDigit;
        int[] list = {0, 0, 0, 0, 0, 0, 0, 0};


        if (R < 0.01) {
            list[0] = -111;
            return list;
        }

        while (R >= 100.0) {
            R /= 10.0;
            ++multiplier;
        }

        if (multiplier > 7) {
            list[0] = -111;
            return list;
        }


        if (multiplier == 0 && R < 10) {
            if (R < .1) {
                R *= 1000.0;
                String digits = firstUp(R, E24);

                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = 0;
                list[1] = firstDigit;
                list[2] = 11;
                // "00": rounded up past 91, so 0.1 ohm, brown and black.
                if (digits.equals("00")) list[0] = 1;

            } else if (R < 1.0) {
                R *= 100.0;
                String digits = firstUp(R, E24);
                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = firstDigit;
                list[1] = Integer.parseInt(digits.substring(1, 2));
                list[2] = 11;
                // "00": rounded up past 91, so 1 ohm, brown and black times gold.
                if (digits.equals("00")) {
                    list[0] = 1;
                    list[2] = 10;
                }

            } else if (R < 10.0) {
                // Example: 4.8 ohm is scaled to about 48, rounds up to "51", and gives indices 5,
                // 1 and 10 (gold).
                String digits = firstUp(R * 10.0, E24);

                firstDigit = Integer.parseInt(digits.substring(0, 1));
                if (firstDigit == 10) firstDigit = 9;
                list[0] = firstDigit;
                list[1] = Integer.parseInt(digits.substring(1, 2));
                list[2] = 10;
                // "00": rounded up past 91, so 10 ohm, brown and black times black.
                if (digits.equals("00")) {
                    list[0] = 1;
                    list[2] = 0;
                }

            }
        } else {
            // Example: 220000 ohm scales to 22 with multiplier 4, giving indices 2, 2, 4.
            String digits = firstUp(R, E24);
            if(digits.equals("00")){
                multiplier++;
                digits = "10";

            }

            list[0] = Integer.parseInt(digits.substring(0, 1));
            list[1] = Integer.parseInt(digits.substring(1, 2));
            list[2] = multiplier;
        }
        list[3] = 10;


        return list;
    }


    /**
     * Rounds x up to a whole number y and returns the first EL24 entry whose predecessor is below
     * y and which is at least y, that is, the smallest E24 value not below y. So 47.2 becomes 48
     * and then "51", while 47.0 gives "47". Anything from 92 up, or an E other than E24, gives
     * "00".
     */
    private static String firstUp(double x, int E) {
        if (E == E24){
            int y = (int) Math.ceil(x);

            for(int i =1;i<EL24.length;i++)
            if(y > Integer.parseInt(EL24[i-1]) && y <= Integer.parseInt(EL24[i]))return EL24[i];
            return "00";

        }

        return "00";
    }
}
