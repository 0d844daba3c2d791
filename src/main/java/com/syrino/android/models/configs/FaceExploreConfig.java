/*
 * Provides fixed tables of two-int entries, each value from 0 to 100, chosen by member count for
 * an initial layout and a detail layout. The switch methods return shared static arrays, so a
 * caller that writes into a result changes it for every later call. The featured getters build new
 * arrays on each call instead. For counts 6 to 11 and 14, an initial table has as many rows as
 * members and a detail table has one row fewer; callers must not index past the table they
 * receive.
 */
package com.syrino.android.models.configs;

public class FaceExploreConfig
{
    private static int[][] sixMemberInitPositions = {{10, 30}, {50, 15}, {90, 30}, {10, 55}, {50, 70}, {90, 55}};
    private static int[][] sevenMemberInitPositions = {{10, 30}, {50, 20}, {90, 30}, {10, 55}, {50, 45}, {90, 55}, {50, 70}};

    private static int[][] eightMemberInitPositions = {{5, 15}, {50, 31}, {95, 15}, {10, 45}, {50, 61}, {90, 45}, {5, 75}, {95, 75}};
    private static int[][] nineMemberInitPositions = {{5, 20}, {50, 20}, {95, 20}, {5, 45}, {50, 45}, {95, 45}, {5, 70}, {50, 70}, {95, 70}};
    private static int[][] tenMemberInitPositions = {{5, 20}, {50, 10}, {95, 20}, {10, 45}, {50, 33}, {90, 45}, {5, 70}, {50, 56}, {95, 70}, {50, 79}};
    private static int[][] elevenMemberInitPositions = {{5, 15}, {50, 25}, {95, 15}, {10, 38}, {50, 50}, {90, 38}, {10, 61}, {50, 75}, {90, 61}, {5, 84}, {95, 84}};
    /**
     * Fourteen rows, selected by getInitialPositions for a count of 14.
     */
    private static int[][] featuredMemberInitPositions = {{5, 5}, {50, 20}, {95, 5}, {10, 25}, {50, 40}, {90, 25}, {5, 45}, {50, 60}, {95, 45}, {10, 65}, {50, 80}, {90, 65}, {5, 85}, {95, 85}};

    private static int[][] sixMemberDetailPositions = {{0, 33}, {100, 33}, {0, 73}, {100, 73}, {50, 100}};
    private static int[][] sevenMemberDetailPositions = {{0, 10}, {100, 10}, {0, 50}, {100, 50}, {0, 90}, {100, 90}};
    private static int[][] eightMemberDetailPositions = {{0, 0}, {100, 0}, {0, 37}, {100, 37}, {0, 74}, {100, 74}, {50, 100}};
    private static int[][] nineMemberDetailPositions = {{0, 0}, {100, 0}, {0, 33}, {100, 33}, {0, 66}, {100, 66}, {0, 100}, {100, 100}};
    private static int[][] tenMemberDetailPositions = {{0, 0}, {100, 0}, {0, 33}, {100, 33}, {0, 66}, {100, 66}, {0, 100}, {50, 100}, {100, 100}};
    private static int[][] elevenMemberDetailPositions = {{0, 0}, {50, 0}, {100, 0}, {0, 33}, {100, 33}, {0, 66}, {100, 66}, {0, 100}, {50, 100}, {100, 100}};
    /**
     * Thirteen rows, one fewer than the matching initial table.
     */
    private static int[][] featuredMemberDetailPositions = {{0, 0}, {50, 0}, {100, 0}, {0, 21}, {100, 21}, {0, 42}, {100, 42}, {0, 63}, {100, 63}, {0, 84}, {100, 84}, {30, 100}, {70, 100}};

    public static int[][] getInitialPositions(int totalMembers)
    {
        int[][] positions;

        // Counts outside 6–11 and 14, including 0 and negatives, take the default. For example, 20
        // members get the eleven-row table, so nine members have no row.
        switch (totalMembers)
        {
            case 6:
                positions = sixMemberInitPositions;
                break;
            case 7:
                positions = sevenMemberInitPositions;
                break;
            case 8:
                positions = eightMemberInitPositions;
                break;
            case 9:
                positions = nineMemberInitPositions;
                break;
            case 10:
                positions = tenMemberInitPositions;
                break;
            case 11:
                positions = elevenMemberInitPositions;
                break;
            case 14:
                positions = featuredMemberInitPositions;
                break;

            //use the big boy arrangement for anything else
            default:
                positions = elevenMemberInitPositions;
                break;
        }

        return positions;
    }

    public static int[][] getDetailPositions(int totalMembers)
    {
        int[][] positions;

        // Uses the same cases as getInitialPositions, but the default differs: the five-row
        // six-member table instead of the eleven-member one. A count of 12 therefore gets 11
        // initial rows but only 5 detail rows.
        switch (totalMembers)
        {
            case 6:
                positions = sixMemberDetailPositions;
                break;
            case 7:
                positions = sevenMemberDetailPositions;
                break;
            case 8:
                positions = eightMemberDetailPositions;
                break;
            case 9:
                positions = nineMemberDetailPositions;
                break;
            case 10:
                positions = tenMemberDetailPositions;
                break;
            case 11:
                positions = elevenMemberDetailPositions;
                break;
            case 14:
                positions = featuredMemberDetailPositions;
                break;

            default:
                positions = sixMemberDetailPositions;
                break;
        }

        return positions;
    }

    public static int[][] getFeaturedMemberInitPositions()
    {
        // Builds a new 11-row array each call, so the result can be changed without touching the
        // static tables.
        return new int[][]{{5, 10}, {50, 20}, {95, 10}, {10, 33}, {50, 45}, {90, 33}, {10, 56}, {50, 70}, {90, 56}, {5, 79}, {95, 79}};
    }

    public static int[][] getFeaturedMemberDetailPositions()
    {
        // Builds a new 10-row array each call, one row fewer than getFeaturedMemberInitPositions.
        return new int[][] {{0,0}, {100,0}, {0,26}, {100,26}, {0,54}, {100,54}, {0,80}, {100,80}, {20,100}, {80,100}};
    }
}
