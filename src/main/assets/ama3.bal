# messaging: Type, name, left, top, width, height, text (dip); LS_ama3 places the views
EditText.MultiLine, txttraffic, 0, 0, 320, 275, Messages
EditText, txtmessage, 6, 345, 308, 60, Message
EditText, txtsendto, 6, 410, 150, 60, To callsign
Button, btnsend, 164, 410, 150, 60, Send
