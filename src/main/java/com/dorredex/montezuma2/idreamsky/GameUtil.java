/*
 * Static integer helpers for the game: random numbers, 16.16 fixed-point arithmetic, an integer
 * square root, table-driven angles, four-way navigation between points or items, image scaling,
 * time formatting, index sorting and rectangle shifting. The only shared state is the Random
 * seeded from the clock. getNearPoint builds on getAngle, which builds on sqrt and acos. All
 * angles are whole degrees.
 */
package com.dorredex.montezuma2.idreamsky;

import java.util.Random;

public final class GameUtil {
    private static Random rnd = new Random( System.currentTimeMillis( ) );
    /**
     * Fixed-point values carry 16 fractional bits, so 1.0 is 65536 and int2Fixed(3) is 196608.
     */
    public static final int FIXED = 16;

    /**
     * Takes the absolute value of a random int and reduces it modulo n, so n must be non-zero.
     */
    public static int getRandom( final int n ) {
        final int rs = rnd.nextInt( );
        return ( rs > 0 ? rs : -rs ) % n;
    }

    public static final int int2Fixed( final int num ) {
        return ( num << FIXED );
    }

    /**
     * The arithmetic shift rounds toward negative infinity, so fixed2Int(-32768), which is -0.5,
     * gives -1.
     */
    public static final int fixed2Int( final int num ) {
        return ( num >> FIXED );
    }

    /**
     * The dividend is widened to long before shifting so its upper bits survive. For example
     * fixDiv(65536, 131072) is (65536 << 16) / 131072 = 32768, that is 1.0 / 2.0 = 0.5.
     */
    public static final int fixDiv( final int a,final int b ) {
        return ( (int) (((long) a << FIXED) / b ) );
    }

    /**
     * The product is formed in long and then shifted back. For example fixMul(131072, 32768), 2.0
     * times 0.5, gives 4294967296 >> 16 = 65536, that is 1.0.
     */
    public static final int fixMul( final int a,final int b ) {
        return ( (int) ( ( (long) a * b ) >> FIXED ) );
    }

    public static final int abs( final int n ) {
        return n < 0 ? -n : n;
    }

    public static final int sign( final int n ) {
        return n == 0 ? 0 : n < 0 ? -1 : 1;
    }

    /**
     * Newton iteration starting at L. It stops as soon as an estimate no longer shrinks and
     * returns the previous one, the floor of the root: for 10 the estimates are 5, 3, 3, giving 3.
     * Zero or negative input returns 0.
     */
    public static int sqrt( final int L ) {
        int rslt = L;
        int div = L;
        if ( L > 0 ) {
            do {
                div = ( L / div + div ) >> 1;
                if(rslt > div){
                    rslt = div;
                }
                else{
                    return rslt;
                }
            } while ( true );
        } else {
            return 0;
        }
    }

    /**
     * Entries fall from 100 at index 0 to -100 at index 179, one for each whole degree as the
     * trailing comments number them. getAngle looks up a cosine scaled by 100 here through acos.
     */
    private static final int[] acosdata = {
        100,    // 0
        100,    // 1
        99,        // 2
        99,        // 3
        99,        // 4
        99,        // 5
        99,        // 6
        99,        // 7
        99,        // 8
        98,        // 9
        98,        // 10
        98,        // 11
        97,        // 12
        97,        // 13
        97,        // 14
        96,        // 15
        96,        // 16
        95,        // 17
        95,        // 18
        94,        // 19
        93,        // 20
        93,        // 21
        92,        // 22
        92,        // 23
        91,        // 24
        90,        // 25
        89,        // 26
        89,        // 27
        88,        // 28
        87,        // 29
        86,        // 30
        85,        // 31
        84,        // 32
        83,        // 33
        82,        // 34
        81,        // 35
        80,        // 36
        79,        // 37
        78,        // 38
        77,        // 39
        76,        // 40
        75,        // 41
        74,        // 42
        73,        // 43
        71,        // 44
        70,        // 45
        69,        // 46
        68,        // 47
        66,        // 48
        65,        // 49
        64,        // 50
        62,        // 51
        61,        // 52
        60,        // 53
        58,        // 54
        57,        // 55
        55,        // 56
        54,        // 57
        53,        // 58
        51,        // 59
        50,        // 60
        48,        // 61
        46,        // 62
        45,        // 63
        43,        // 64
        42,        // 65
        40,        // 66
        39,        // 67
        37,        // 68
        35,        // 69
        34,        // 70
        32,        // 71
        30,        // 72
        29,        // 73
        27,        // 74
        25,        // 75
        24,        // 76
        22,        // 77
        20,        // 78
        19,        // 79
        17,        // 80
        15,        // 81
        13,        // 82
        12,        // 83
        10,        // 84
        8,        // 85
        7,        // 86
        5,        // 87
        3,        // 88
        1,        // 89

        0,        // 90
        -1,        // 91
        -3,        // 92
        -5,        // 93
        -6,        // 94
        -8,        // 95
        -10,    // 96
        -12,    // 97
        -13,    // 98
        -15,    // 99
        -17,    // 100
        -18,    // 101
        -20,    // 102
        -22,    // 103
        -24,    // 104
        -25,    // 105
        -27,    // 106
        -29,    // 107
        -30,    // 108
        -32,    // 109
        -34,    // 110
        -35,    // 111
        -37,    // 112
        -38,    // 113
        -40,    // 114
        -42,    // 115
        -43,    // 116
        -45,    // 117
        -46,    // 118
        -48,    // 119
        -49,    // 120
        -51,    // 121
        -52,    // 122
        -54,    // 123
        -55,    // 124
        -57,    // 125
        -58,    // 126
        -60,    // 127
        -61,    // 128
        -62,    // 129
        -64,    // 130
        -65,    // 131
        -66,    // 132
        -68,    // 133
        -69,    // 134
        -70,    // 135
        -71,    // 136
        -73,    // 137
        -74,    // 138
        -75,    // 139
        -76,    // 140
        -77,    // 141
        -78,    // 142
        -79,    // 143
        -80,    // 144
        -81,    // 145
        -82,    // 146
        -83,    // 147
        -84,    // 148
        -85,    // 149
        -86,    // 150
        -87,    // 151
        -88,    // 152
        -89,    // 153
        -89,    // 154
        -90,    // 155
        -91,    // 156
        -91,    // 157
        -92,    // 158
        -93,    // 159
        -93,    // 160
        -94,    // 161
        -95,    // 162
        -95,    // 163
        -96,    // 164
        -96,    // 165
        -96,    // 166
        -97,    // 167
        -97,    // 168
        -98,    // 169
        -98,    // 170
        -98,    // 171
        -99,    // 172
        -99,    // 173
        -99,    // 174
        -99,    // 175
        -99,    // 176
        -99,    // 177
        -99,    // 178
        -100    // 179

    };


    /**
     * Scans for the first index i whose entries i and i + 1 bracket p, so ties go to the lower
     * degree. acos(50) is 59 because entries 59 and 60 are 51 and 50. A p above 100 or below -100
     * matches nothing and returns 0.
     */
    public static int acos(final int p) {
        int i;
        for (i = 0; i < 179; i++)
            if(((acosdata[i]) >= p)&&((acosdata[i + 1]) <= p))
                return i;
        return 0;
    }

    public static int getAngle(final int ax,final int ay, final int x,final int y) {
        final int xA = -100;
        final int yA = 0;
        final int xB = x - ax;
        final int yB = y - ay;
        // The reference vector (-100, 0) points toward smaller x. ff is the dot product with B,
        // times 100, over the product of the integer lengths. For B = (-10, 0) it is 1000 * 100 /
        // (100 * 10) = 100, giving angle 0.
        final int ff = ((xA * xB + yA * yB) * 100) / (sqrt(10000) * sqrt(xB * xB + yB * yB));
        int alpha = acos(ff);
        // The test reduces to -100 * yB, so any target with larger y is mirrored to 360 - alpha: B
        // = (0, -10) gives 89 and B = (0, 10) gives 271.
        if((xA * yB + yA * xB) < 0) alpha = 360 - alpha;
        return(alpha);

    }

    /**
     * Linear interpolation from n1 to n2 at step pos of len, using integer division. getPos(10,
     * 20, 4, 1) is 10 + 10 * 1 / 4 = 12, and a len of 0 returns n2.
     */
    public static final int getPos( final int n1, final int n2, final int len, final int pos ){
        return( len != 0 ?
                            n1 + ( n2 - n1 ) * pos  / len :
                            n2
              );
    }

    /**
     * key[direct] must be 1 for that direction to be searched. If it is not, or if direct is
     * outside 0 to 3, nothing is collected and cur is returned. Every non-null point other than
     * cur whose angle lies in the direction's range is recorded with its index and its
     * rounded-down distance.
     */
    public static int getNearPoint(final int cur,final int direct,final int[][] points,final int[] key    ){
        int k = 0;
        final int l = points.length;
        final int a;
        final int[][] delta = new int[l][5];
        if(( direct >= 0 )&&( direct <= 3 )){
            for(int i = 0;i < l;i++){
                if(points[i] !=null){
                    boolean flag = false;
                    final int dx = points[cur][0] - points[i][0];
                    final int dy = points[cur][1] - points[i][1];
                    int angle = 0;
                    if(( direct >= 0)&&( direct <= 3 )&&( key[ direct ] == 1 )){
                        if(cur != i){
                            angle = getAngle(points[cur][0],points[cur][1],points[i][0],points[i][1]);
                        }
                        // With angle 0 toward smaller x and 89 toward smaller y, direction 0 takes
                        // angles above 135 up to 225 (larger x). Direction 1 takes angles below 45
                        // or from 315 (smaller x), direction 2 takes 45 to 135 (smaller y) and
                        // direction 3 takes angles above 225 and below 315 (larger y).
                        if(( direct == 0 )&&( angle > 135 )&&( angle <= 225 ))flag =  true;
                        if(( direct == 1 )&&((( angle <  45 )&&( angle >= 0 ))||( angle >= 315 )))flag = true;
                        if(( direct == 2 )&&(( angle >=  45 )&&( angle <= 135 )))flag = true;
                        if(( direct == 3 )&&(( angle >  225 )&&( angle < 315 )))flag = true;
                    }
                    if(( i != cur )&&( flag )){
                        delta[k][0] = i;
                        delta[k][1] = sqrt( ( dx * dx ) + ( dy * dy ));
                        delta[k][2] = angle;
                        delta[k][3] = abs( dx );
                        delta[k][4] = abs( dy );
                        k++;
                    }
                }
            }
        }
        if(k != 0 ){
            // The shortest recorded distance wins, with the search starting from 10000. The strict
            // comparison keeps the earlier, lower index on a tie.
            int sum = 10000;
            int ret = 0;
            for(int i = 0;i < k;i++){
                if( delta[i][1] < sum ){
                    sum = delta[i][1];
                    ret = delta[i][0];
                }
            }
            a = ret;
        }
        else{
            a = cur;
        }
        return( a );
    }

    /**
     * Runs the same search as the points overload, but only over the first count items, skipping
     * disabled ones and reading each position from point. cur must index an item within that
     * range.
     */
    public static int getNearPoint(final int cur,final int direct,final ItemMon[] items,final int count,final int[] key    ){
        int k = 0;
        final int l = count;
        final int a;
        final int[][] delta = new int[l][5];
        if(( direct >= 0 )&&( direct <= 3 )){
            for(int i = 0;i < l;i++){
                if(( items[i] !=null )&&( items[i].enabled )){
                    boolean flag = false;
                    final int dx = items[cur].point[0] - items[i].point[0];
                    final int dy = items[cur].point[1] - items[i].point[1];
                    int angle = 0;
                    if(( direct >= 0)&&( direct <= 3 )&&( key[ direct ] == 1 )){
                        if(cur != i){
                            angle = getAngle(items[cur].point[0],items[cur].point[1],items[i].point[0],items[i].point[1]);
                        }
                        if(( direct == 0 )&&( angle > 135 )&&( angle <= 225 ))flag =  true;
                        if(( direct == 1 )&&((( angle <  45 )&&( angle >= 0 ))||( angle >= 315 )))flag = true;
                        if(( direct == 2 )&&(( angle >=  45 )&&( angle <= 135 )))flag = true;
                        if(( direct == 3 )&&(( angle >  225 )&&( angle < 315 )))flag = true;
                    }
                    if(( i != cur )&&( flag )){
                        delta[k][0] = i;
                        delta[k][1] = sqrt( ( dx * dx ) + ( dy * dy ));
                        delta[k][2] = angle;
                        delta[k][3] = abs( dx );
                        delta[k][4] = abs( dy );
                        k++;
                    }
                }
            }
        }
        if(k != 0 ){
            int sum = 10000;
            int ret = 0;
            for(int i = 0;i < k;i++){
                if( delta[i][1] < sum ){
                    sum = delta[i][1];
                    ret = delta[i][0];
                }
            }
            a = ret;
        }
        else{
            a = cur;
        }
        return( a );
    }


    /**
     * Nearest-neighbour scaling with the source step per destination pixel kept in 10 fractional
     * bits. Shrinking a 100-pixel-wide image to 50 gives dx = 102400 / 50 = 2048, which samples
     * source columns 0, 2, 4 and so on. The clamps keep positions inside the image, and one source
     * row is fetched per destination row. The result holds w * h pixels, row by row.
     */
    public static int [] resizeImg(final Image img, final int w, final int h ) {
        final int [] res = new int[ w * h ];
        final int imgW = img.getWidth( );
        final int imgH = img.getHeight( );
        final int [] row = new int[ imgW ];
        final int dx = ( imgW << 10 ) / w;
        final int dy = ( imgH << 10 ) / h;
        int y = 0;
        int destPtr = 0;
        for ( int i = 0; i < h; i++ ) {
            int ry = y >> 10;
            if ( ry >= imgH ) {
                ry = imgH - 1;
            }
            img.getRGB( row, 0, imgW, 0, ry, imgW, 1 );
            int x = 0;
            for ( int j = 0; j < w; j++ ) {
                int rx = x >> 10;
                if ( rx >= imgW ) {
                    rx = imgW - 1;
                }
                final int c = row [ rx ];
                res[ destPtr++ ] = c;
                x += dx;
            }
            y += dy;
        }
        return( res );
    }

    /**
     * Formats seconds as minutes and seconds, each padded to two digits. Minutes are not capped at
     * 60, so 65 gives 01:05 and 3725 gives 62:05.
     */
    public static  String formatTimeString( final int time ) {
        String timeString = "";
        final int minutes = time / 60;
        final int seconds = time % 60;
        if ( minutes < 10 ) {
            timeString = "0";
        }
        timeString += Integer.toString( minutes ) + ":";
        if ( seconds < 10 ) {
            timeString += "0";
        }
        return timeString + Integer.toString( seconds );
    }

    /**
     * Formats as days, two-digit hours and two-digit minutes, dropping the seconds; 90061 gives
     * 1:01:01.
     */
    public static  String formatTimeStringDHM( final int time ) {
        final int im = ( time / 60  ) % 60;
        final int ih = ( time / 3600  ) % 24;
        final int id = ( time / 86400 );

        String m = Integer.toString( im );
        if ( im < 10 ) {
            m = "0" + m;
        }
        String h = Integer.toString( ih );
        if ( ih < 10 ) {
            h = "0" + h;
        }
        String d = Integer.toString( id );

        return d + ":" + h + ":" + m;
    }

    /**
     * Returns indices that order data from largest to smallest and leaves data unchanged. The full
     * n by n exchange loop turns {5, 9, 1} into {1, 0, 2}.
     */
    public static int[] sortLo(final int[] data) {
        final int numSort = data.length;
        final int[] sort = new int[ numSort ];
        int t;
        for( int i = 0; i < numSort; i++ ){
            sort[i] = i;
        }

        for(int i = 0;i < numSort;i++){
            for( int j = 0; j < numSort;j++){
                if( data[sort[i]] > data[sort[j]] ){
                    t = sort[i]; sort[i] = sort[j]; sort[j] = t;
                }
            }
        }
        return( sort );
    }

    /**
     * Shifts every row from first to the end: entries 0 and 2 move by dx and entries 1 and 3 by
     * dy, so each row needs at least four entries. A first at or past the length changes nothing.
     */
    public static void correctRects( final int[][] data,final int first,final int dx,final int dy){

        final int l = data.length;
        for( int i = first; i < l ; i++ ){
            data[i][0] += dx;
            data[i][1] += dy;
            data[i][2] += dx;
            data[i][3] += dy;
        }
    }


}
