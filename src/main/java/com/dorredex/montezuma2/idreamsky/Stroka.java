package com.dorredex.montezuma2.idreamsky;

// строка топа

class Stroka {
    //строка топа. Кто что как на каком уровне

    public int pl; //каким игроком
    public String nm;  // имя
    public int sc;  // результат
    public boolean et; // игрок, добавленный при загрузке Топа

    /**
     * Stores the four values as given, without checks or defaults.
     */
    Stroka(int xmpl, String xmnm, int xmsc, boolean xmet) {
        pl = xmpl;
        nm = xmnm;
        sc = xmsc;
        et = xmet;
    }
}
