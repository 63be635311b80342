package com.pelmetix.jingwu.qingbao.Activity;

/**
 * The main screen opened after login: the function hub itself.
 */
public class NewMainActivity extends MainFunctionActivity {}
